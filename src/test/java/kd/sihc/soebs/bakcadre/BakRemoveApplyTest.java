/*
 * Drives the console harness through the reserve-cadre exit application list, the exit bill with
 * its cadre picker, and the batch-setting dialog. Each test replays a command script over
 * BakCadreListTest.DATA and then checks the printed transcript by substring or by suffix. Several
 * tests switch users mid-script, so the same list is checked from two data scopes. APPROVAL_OFF
 * turns the exit-approval parameter off. With it off, a new bill from the list is refused, while a
 * direct exit started from cadre files or to-dos goes ahead.
 */
package kd.sihc.soebs.bakcadre;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.ConsoleTestBase;

/** The exit application list, bill and batch setting. */
class BakRemoveApplyTest extends ConsoleTestBase {

    /**
     * Parameter record 1 is opened, rembakapproval is set false, the record is saved and then
     * closed; joining the steps with newlines lets one script argument carry all four.
     */
    private static final String APPROVAL_OFF = "open soebs_bakparamconfig pk=1\nset rembakapproval false\ndo save\nclose";

    @Test
    void listShowsApprovalBillsAndOwnDraftsOnly() {
        // User 2 views the list first, then user 1. User 1 then checks the org F7, submits two
        // rows, runs audit with a row and again after an empty select, and finally tries new with
        // approval off.
        String out = run(BakCadreListTest.DATA, "user 2", "open soebs_removebakapplylist", "close", "user 1",
                "open soebs_removebakapplylist", "f7 manageorg.id", "select 3002,3003", "do submit", "item audit", "select", "item audit",
                "close", APPROVAL_OFF, "open soebs_removebakapplylist", "do new");
        assertTrue(out.contains("list soebs_removebakapplylist: 2 rows\n  row 3001: billno=R3001 rembakname=李四 billstatus=A manageorg.name=M1\n  row 3002"));
        // The second listing holds only row 3002, showing that scope and draft ownership narrow
        // the rows.
        assertTrue(out.contains("list soebs_removebakapplylist: 1 rows\n  row 3002: billno=R3002"), "another user's draft and orgs without a data rule stay hidden");
        assertTrue(out.contains("f7 manageorg.id: params {struct_project_is_to_all_areas=true, struct_project_ids=[1040]}"));
        // Submitting the two selected rows 3002 and 3003 is refused, because submit accepts one
        // row only.
        assertTrue(out.contains("tip: 仅支持一条数据操作。\noperation submit cancelled"));
        // A bare select empties the selection, so the second audit stops and asks for a row.
        assertTrue(out.contains("> item audit\n> select\nselected: []\n> item audit\ntip: 请选择要执行的数据。"));
        // With the approval parameter off, new is cancelled behind an OK-only confirm keyed btnok.
        assertTrue(out.endsWith("confirm: 未开启后备干部退出审批参数，无法发起退出申请，请前往后备干部配置-后备呈报参数配置下开启后备干部退出审批。 [OK, btnok]\noperation new cancelled\n"));
    }

    /**
     * The bill is opened from files 1001 and 1002 with resourceType "1". Changing the managing org
     * to 42 asks for confirmation: Cancel puts 41 back, and Yes clears the entries. The picker is
     * then closed twice, the name link is clicked, and the bill is saved.
     */
    @Test
    void billFromFilesConfirmsAManagingOrgChangeAndCapsPickedCadres() {
        String out = run(BakCadreListTest.DATA, "user 1", "open soebs_removebakapply status=ADDNEW resourceType=\"1\" ids=[1001,1002]",
                "set manageorg 42", "answer Cancel", "set manageorg 42", "answer Yes", "do customadd", "top soebs_selectbak", "close [1001,1003]", "do customadd", "top soebs_selectbak", "close [1003,1002]",
                "click bakname", "close", "do save");
        // On open, each of the two passed files becomes an entry row.
        assertTrue(out.contains("value: manageorg = 41(M1)\nhidden: baktodoflexpanelap\nvalue: manageorg = 41(M1)\nrow added: entryentity[0]\nrow added: entryentity[1]"));
        assertTrue(out.contains("confirm: 干部管理权组织发生变化，将清除已添加的退出后备人员信息，请确认是否继续操作？ [OKCancel, CHANGE_MANAGE_ORG_CALL_BACK]\n> answer Cancel\nvalue: manageorg = 41(M1)\n>"));
        assertTrue(out.contains("> answer Yes\nrows cleared: entryentity"));
        // The picker receives the org chosen in the header, 42, not the original 41.
        assertTrue(out.contains("opened soebs_selectbak [Modal, ADDNEW] {\"manageorg\":42}"));
        // The second pick of 1003 and 1002 adds only entryentity[2], so a file already in the bill
        // is skipped.
        assertTrue(out.contains("> close [1003,1002]\nclosed soebs_selectbak\nrow added: entryentity[2]\nshown: advconbaritemap1"), "a file already in the bill is dropped");
        assertTrue(out.contains("opened soebs_dynfilepage [MainNewTabPage, ADDNEW]"));
        // The header name field is the semicolon-joined names of the three entry rows, and it is
        // written before the save.
        assertTrue(out.contains("value: rembakname = 李四;张三;王五\nsaved soebs_removebakapply [100011]"));
    }

    @Test
    void completedBillShowsNamesWithoutLinks() {
        // Bill 3005 is a finished bill, so clicking the name in row 0 gives no link.
        String out = run(BakCadreListTest.DATA, "user 1", "open soebs_removebakapply pk=3005", "pick entryentity 0", "click bakname");
        assertTrue(out.endsWith("> click bakname\nno link: bakname[0]\n"));
    }

    @Test
    void directExitFromFilesAndFromToDosCopiesTheHeaderAndSavesTheBill() {
        // Approval is turned off first. File 1001 is exited from the file list, and its first
        // savedata is made without an exit date. To-do 5001 is then exited the same way.
        String out = run(BakCadreListTest.DATA, "user 1", APPROVAL_OFF, "open soebs_bakcadrefilelist", "select 1001", "do remove",
                "set pappsituation 1", "set pexittype 61", "set preason R", "do savedata", "set pbakexitdate 2026-03-01", "do savedata",
                "store soebs_removebakapply", "close", "close", "open soebs_bakcadretodolist", "select 5001", "do pre_remove",
                "set pbakexitdate 2026-03-01", "do savedata");
        assertTrue(out.contains("opened soebs_removebakapply [Modal, ADDNEW] {\"resourceType\":\"1\",\"ids\":[1001]}\nvalue: rembakapproval = false"));
        assertTrue(out.contains("must input: pappsituation = true\nmust input: pbakexitdate = true\nmust input: pexittype = true"));
        assertTrue(out.contains("> do savedata\nerror: 请填写必录项：pbakexitdate。\noperation savedata cancelled\n"), "the empty exit date is named before the removal runs");
        // The bill saved earlier gets id 100011. The removal call carries that id as
        // removebakappid, and the date is given at midnight.
        assertTrue(out.contains("operation deletebakcadre on soebs_bakcadrefile [1001] {currbizappid=3CUZVOXOG9E8, exittype=rO0ABXNyACZrZC5ib3Mu…, appsituation=1, reason=R, removebakappid=100011, bakexitdate=2026-03-01 00:00:00}"));
        // The saved entry copies the header's situation, date and exit type, and gets id 100012.
        assertTrue(out.contains("entryentity=[{bakcadre=1001, traintarget=[{fbasedataid=51(T1)}], appsituation=1, bakexitdate=2026-03-01, exittype=61(到龄退出), id=100012}], id=100011"));
        assertTrue(out.contains("value: pexittype = 61(到龄退出)\nvalue: pappsituation = 1"), "to-dos that agree fill the header");
        // Ids keep counting across the script: bill 100011, its entry 100012, then bill 100013 for
        // the to-do exit. The reason is empty because no reason was set on that header.
        assertTrue(out.contains("operation remove on soebs_bakcadretodolist [5001] {reason=, exitTypeId=61, appsituation=1, currbizappid=3CUZVOXOG9E8, bakexitdate=2026-03-01 00:00:00, removebakappid=100013}"));
    }

    @Test
    void batchSettingFillsTheSelectedRows() {
        // Batch setting is tried with no row, then with row 1 picked. The first dialog is saved
        // empty; the second sets exit type 62 and a quoted reason. The script ends by clearing the
        // pick and picking on a key that is not an entry grid.
        String out = run(BakCadreListTest.DATA, "user 1", "open soebs_removebakapply status=ADDNEW resourceType=\"1\" ids=[1001,1002]",
                "do batchsetting", "pick entryentity 1", "do batchsetting", "click btnsave", "do batchsetting", "set exittype 62",
                "set reason \"R S\"", "click btnsave", "pick entryentity", "do batchsetting", "pick reason 0");
        assertTrue(out.contains("operation batchsetting on soebs_removebakapply [100011] {}\ntip: 请选择要执行的数据。"));
        assertTrue(out.contains("opened soebs_batchsetting [Modal, ADDNEW] {}"));
        assertTrue(out.contains("> click btnsave\nclosed soebs_batchsetting\n> do batchsetting"), "an empty dialog changes nothing");
        // Only the picked row 1 gets the values.
        assertTrue(out.contains("closed soebs_batchsetting\nvalue: exittype[1] = 62(个人原因)\nvalue: reason[1] = R S\n"), "a quoted value holds spaces");
        assertTrue(out.endsWith("> pick entryentity\nselected: entryentity rows []\n> do batchsetting\noperation batchsetting on soebs_removebakapply [100011] {}\n"
                + "tip: 请选择要执行的数据。\n> pick reason 0\nno entry grid reason on soebs_removebakapply\n"), "an empty pick clears the selection, a wrong key prints one line");
    }
}
