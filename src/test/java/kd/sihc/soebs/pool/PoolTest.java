/*
 * Exercises the pool-candidate list and the dialogs it opens: the attachment view, party-committee
 * meeting entry, reserve-file generation, stopping, and the record page. Most tests load pool.json
 * and act as user 1, then assert on both the console transcript and the soebs_intopoolperson rows
 * in Store. Two tests use the inline BARE_IDS data instead. run keeps the session between calls
 * within a test, so a later call can continue on a list or dialog that an earlier call left open,
 * as in partyCommitteeInfoForOneAndForSeveral.
 */
package kd.sihc.soebs.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.Store;
import kd.sihc.soebs.ConsoleTestBase;

/** Pool candidates list and its dialogs. */
class PoolTest extends ConsoleTestBase {

    private static final String DATA = "data src/test/resources/pool/pool.json";

    /** Two generated records whose employees (and their persons) are held as bare ids, one without an identification subject. */
    private static final String BARE_IDS = "{'bos_user': [{'id': 5}], 'soebs_bakparamconfig': [{'id': 1, 'movepool': true}],"
            + "'hrpi_person': [{'id': 871, 'name': '周七'}, {'id': 872, 'name': '吴八'}], 'hrpi_employee': [{'id': 861, 'person': 871}, {'id': 862, 'person': 872}],"
            + "'soebs_intopoolperson': [{'id': 2201, 'fullname': '周七', 'employee': 861, 'filestatus': '1'}, {'id': 2202, 'employee': 862, 'filestatus': '3'}]}";

    /**
     * Reads a pool record's file status code straight from Store, so stop results can be compared
     * by code.
     */
    private String status(long id) {
        return Store.find("soebs_intopoolperson", id).getString("filestatus");
    }

    @Test
    void generationNamesThePersonsOfBareEmployeeIds() {
        data(BARE_IDS);
        // Record 2201 is already generated and 2202 is not pending, so both fail. The messages
        // still carry person names, found only through employee ids 861 and 862, even though 2202
        // has no fullname of its own.
        assertTrue(run("user 5", "open soebs_intopoolpersonlist", "select 2201,2202", "do generation")
                .contains("\"errorMsg\":[\"周七：所选人员已生成后备干部档案，无需再生成。\",\"吴八：仅对档案状态为待生成的数据允许生成后备干部档案。\"]"));
    }

    @Test
    void recordWithoutIdentificationSubjectOpens() {
        data(BARE_IDS);
        // 2201 has no identification subject, yet the edit page opens, shows an empty value and
        // hides the three meeting and review panels.
        assertTrue(run("open soebs_intopoolperson pk=2201 status=EDIT").endsWith("value: idensubject = \nhidden: researchmeetflex\n"
                + "hidden: researchtalkflex\nhidden: personfilereviewflex\n"));
    }

    @Test
    void listShowsAttachmentCountsAndRefusesWithoutManualPooling() {
        String out = run(DATA, "user 1", "open soebs_intopoolpersonlist", "f7 manageorg.name", "select 1001", "click attachment", "click attname");
        // Three rows are listed with 1002 first, the newest generation.
        assertTrue(out.contains("list soebs_intopoolpersonlist: 3 rows\n  row 1002: fullname=赵二"), "newest generation first, the removed columns gone");
        assertTrue(out.contains("fullname=张一 fullnumber=E011 filestatus=0") && out.contains("attachment=附件1"));
        // The manageorg F7 is opened with the structure project parameters, limited to project
        // 1040 for all areas.
        assertTrue(out.contains("params {struct_project_is_to_all_areas=true, struct_project_ids=[1040]}"));
        // The attachment view is opened for record 1001 with paramType 1 and fills one entry row
        // per file.
        assertTrue(out.contains("opened soebs_attachmentview [Modal, ADDNEW] {\"id\":1001,\"paramType\":\"1\"}\nrow added: entryentity[0]\n"
                + "value: attachtype[0] = 党委会附件\nvalue: attname[0] = 会议纪要.pdf"));
        assertTrue(out.contains("> click attname\npreview: 会议纪要.pdf"), "the clicked row, with no row selected");
        // With movepool switched off, a fresh open shows an OK box over an empty list.
        data("{'soebs_bakparamconfig': [{'id': 1, 'movepool': false}]}");
        out = run("open soebs_intopoolpersonlist", "answer Cancel");
        assertTrue(out.contains("[OK, btnok]") && out.contains("list soebs_intopoolpersonlist: 0 rows"));
        assertTrue(out.endsWith("closed soebs_intopoolpersonlist\n"), "Cancel on the box closes the list");
    }

    @Test
    void partyCommitteeInfoForOneAndForSeveral() {
        // enter with nothing selected only shows a tip. With 1001 selected it opens the
        // single-record committee dialog, whose saved meeting subject lands on record 1001.
        String out = run(DATA, "user 1", "open soebs_intopoolpersonlist", "item enter", "select 1001", "do enter",
                "set meettime 2026-06-01", "set meetsubject 党委会第3次", "do save", "close");
        assertTrue(out.contains("tip: 请选择要执行的数据。"));
        assertTrue(out.contains("opened soebs_ptycmmteinfo_single [Modal, ADDNEW] {\"param_id\":\"1001\"}"));
        assertTrue(out.contains("attachments bound: attachmentpanelap 1") && out.contains("success: 操作成功。"));
        assertEquals("党委会第3次", Store.find("soebs_intopoolperson", 1001).getString("meetsubject"));
        // Continues on the list left open by the previous run. For two rows the multi-record
        // dialog saves 1001 but fails 1002, because the 2021 meeting date is earlier than that
        // person's entry date, so 1002 keeps no conclusion.
        out = run("select 1001,1002", "do enter", "set meetconclusion 同意", "set meettime 2021-01-01", "do save");
        assertTrue(out.contains("opened bos_operationresult [Modal, ADDNEW] {\"title\":\"共2条单据，save成功1条，失败1条\",\"errorMsg\":[\"赵二: 党委会日期早于人员入职日期。\"]}"));
        assertEquals("同意", Store.find("soebs_intopoolperson", 1001).getString("meetconclusion"));
        assertEquals(null, Store.find("soebs_intopoolperson", 1002).get("meetconclusion"));
    }

    @Test
    void reserveFilesAreGeneratedForTheRowsTheUserMayGenerate() {
        // 1003 on its own is already generated and is cancelled. 1001 to 1003 together first ask
        // to confirm a changed main post, then open the create dialog with only 1001 and 1002. The
        // batch settings are clicked once without rows and once with rows 0 and 1 picked.
        String out = run(DATA, "user 1", "open soebs_intopoolpersonlist", "select 1003", "do generation", "select 1001,1002,1003",
                "do generation", "answer Yes", "click batchconfig", "pick entryentity 0,1", "click batchconfig",
                "open soebs_createbakfileconfig", "set validdate 2026-07-01", "click btnok", "close", "do sihc_precheck", "show");
        assertTrue(out.contains("tip: 所选人员已生成后备干部档案，无需再生成。\noperation generation cancelled"));
        assertTrue(out.contains("confirm: 人员主任职信息发生变化，将按最新信息生成后备干部档案，是否继续操作？ [OKCancel, generation]"));
        assertTrue(out.contains("opened soebs_createbakfile [Modal, ADDNEW] {\"idList\":[1001,1002]}"));
        assertTrue(out.contains("tip: 请选择要执行的数据。\ntips cancelled: batchconfig") && out.contains("tips shown: batchconfig"));
        // The precheck refuses 1002 for lack of rights, so confirm runs only with 1001 and the
        // failure is listed under the result.
        assertTrue(out.contains("operation confirm on soebs_createbakfile [] {ids=[1001]}\noperation result sihc_precheck: failed, 1 done\n  赵二：无该数据的操作权限。"));
        assertTrue(out.contains("data: {entryentity=[{fullname=张一, fullnumber=E011, meettime=2026-07-01,"), "the refused row is dropped");
    }

    @Test
    void stoppingEndsTheResearchersAndStopsRecordsToBeGenerated() {
        // Records 1001 and 1003 are stopped together with a reason and a remark, then the precheck
        // runs.
        String out = run(DATA, "user 1", "open soebs_intopoolpersonlist", "select 1001,1003", "do stopinto",
                "set stopreason 调岗", "set remark 本人申请", "do sihc_precheck");
        assertTrue(out.contains("opened soebs_stopintopool [Modal, ADDNEW] {\"ids\":[1001,1003]}"));
        assertTrue(out.contains("checkoperation=stopinto, checkids=[1001,1003]}\noperation confirm on soebs_stopintopool [] {ids=[1001,1003]}\nclosed soebs_stopintopool"));
        // 1001 was waiting to be generated and moves to status 3, while 1003 keeps status 1.
        assertEquals("3", status(1001));
        assertEquals("1", status(1003));
        assertEquals("调岗", Store.find("soebs_intopoolperson", 1001).getString("stopintoreason"));
        // Stopping also ends the survey of researcher 713, marking it F.
        assertEquals("F", Store.find("soebs_researchernew", 713).getString("surverystatus"));
    }

    @Test
    void recordPageShowsTheHeaderAndEditsTheMeeting() {
        // Clicking fullname opens the view page. Editing, saving and closing return to the view
        // with saveStatus set. appform opens the linked approval report 5001.
        String out = run(DATA, "user 1", "open soebs_intopoolpersonlist", "select 1001", "click fullname", "do edit",
                "set meettime 2026-06-02", "do save", "close", "click appform");
        assertTrue(out.contains("opened soebs_intopoolperson_view [MainNewTabPage, VIEW, pk=1001]"));
        assertTrue(out.contains("text: headname = 张一\ntext: headnumber = E011\ntext: headseniority = 司龄2.6年"));
        assertTrue(out.contains("value: picturefield = /photo/21.png"));
        assertTrue(out.contains("opened soebs_intopoolperson [MainNewTabPage, EDIT, pk=1001]") && out.contains("enabled: meettime"));
        assertTrue(out.contains("saved soebs_intopoolperson [1001]\nopened soebs_intopoolperson_view [MainNewTabPage, VIEW, pk=1001] {\"saveStatus\":true"));
        assertTrue(out.contains("success: 保存成功！"));
        assertTrue(out.contains("opened soebs_reportappr [MainNewTabPage, VIEW, pk=5001]"));
    }

    @Test
    void aStoppedRecordGetsNoMeetingDataNorFiles() {
        // 1002 is stopped, then enter on it alone is tried. After that, enter with an upload runs
        // on 1001 and 1002 together.
        String out = run(DATA, "user 1", "open soebs_intopoolpersonlist", "select 1002", "do stopinto", "set stopreason 调岗", "do sihc_precheck",
                "do enter", "set meetsubject 党委会第4次", "upload attachmentpanelap examples/photo-4x4.png", "do save", "close",
                "select 1001,1002", "do enter", "upload attachmentpanelap examples/photo-4x5.png", "do save");
        // The stopped record is refused, keeps no meeting subject, and gets no attachment from the
        // batch upload.
        assertTrue(out.contains("tip: 仅支持对后备干部档案状态为“待生成”的数据进行操作。"));
        assertEquals(null, Store.find("soebs_intopoolperson", 1002).get("meetsubject"));
        assertTrue(out.contains("attachment uploaded: soebs_intopoolperson 1001") && !out.contains("soebs_intopoolperson 1002 partyattachment"));
    }

    @Test
    void failuresOfSeveralRowsAreListedWithOrWithoutAColon() {
        // The fixture is loaded first, then data adds an enter error for each of the two records.
        run(DATA);
        data("{'host_operationerror': [{'operation': 'enter', 'pk': 1001, 'message': '档案已锁定。'}, {'operation': 'enter', 'pk': 1002, 'message': '赵二：档案已锁定。'}]}");
        // A message without a colon is printed as it is. One with a colon gets the employee number
        // in parentheses inserted after the name.
        assertTrue(run("user 1", "open soebs_intopoolpersonlist", "select 1001,1002", "do enter")
                .endsWith("operation result enter: failed, 0 done\n  档案已锁定。\n  赵二（E012）：档案已锁定。\n"));
    }
}
