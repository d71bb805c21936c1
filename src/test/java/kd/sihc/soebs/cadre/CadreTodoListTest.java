/*
 * Covers the cadre to-do list through the console as user 1: its status filter, the type checks on
 * each action, and the transmit, ignore and quit dialogs with their confirms and success refresh.
 * Failures loaded from JSON are listed per to-do.
 */
package kd.sihc.soebs.cadre;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The cadre to-do list with its transmit, ignore and quit dialogs. */
class CadreTodoListTest extends CadreTestBase {

    @Test
    void cf15ListHidesStatusFourShowsTargetOrgOnlyAtStatusTwoAndChecksTypes() {
        // Clearing the status filter widens the list. Then to-dos 21 and 23 are sent to
        // createfile.
        String out = cf("open soebs_cadretodolist", "f7 manageorg.id", "set operatestatus \"\"", "select 21,23", "do createfile");
        // The default filter is status 1, which gives three rows.
        assertTrue(out.contains("filter: operatestatus = 1\nlist soebs_cadretodolist: 3 rows\n  row 21: person.name=A todotype=2 "
                + "operatestatus=1 manageorg.name=M1 targetmanageorg.name=null\n"));
        assertTrue(out.contains("f7 manageorg.id: params {struct_project_is_to_all_areas=true, struct_project_ids=[1040]}"));
        assertTrue(out.contains("list soebs_cadretodolist: 4 rows\n"));
        assertTrue(out.contains("  row 22: person.name=B todotype=2 operatestatus=2 manageorg.name=M1 targetmanageorg.name=M2\n"));
        // To-do 21 has type 2, so createfile refuses the whole selection.
        assertTrue(out.endsWith("tip: 请选择待办类型为“创建干部档案”的数据。\noperation createfile cancelled\n"));
    }

    @Test
    void cf16CreateFileRunsThenShowsTheLicenceRefusalAndRefreshes() {
        String out = cf("open soebs_cadretodolist", "select 23", "do createfile");
        // The operation runs, the licence tip follows and the list reloads with the same three
        // rows.
        assertTrue(out.endsWith("operation createfile on soebs_cadretodolist [23] {}\ntip: " + LICENCE
                + "\nlist soebs_cadretodolist: 3 rows\n  row 21: person.name=A todotype=2 operatestatus=1 manageorg.name=M1 "
                + "targetmanageorg.name=null\n  row 23: person.name=E todotype=1 operatestatus=1 manageorg.name=M1 "
                + "targetmanageorg.name=null\n  row 24: person.name=C todotype=3 operatestatus=1 manageorg.name=M2 targetmanageorg.name=null\n"));
    }

    @Test
    void cf17TransmitsPendingToDosOfCurrentFilesToTheirTargetOrgs() {
        // Transmit is tried with nothing selected, then with to-dos 21 and 22.
        String out = cf("open soebs_cadretodolist", "do transmitfile", "select 21,22", "do transmitfile", "f7 targetmanageorg",
                "show", "do ok", "answer Yes");
        assertTrue(out.contains("tip: 请选择要执行的数据。\noperation transmitfile cancelled"));
        // Only 21 reaches the dialog, and it gets one entry row.
        assertTrue(out.contains("opened soebs_todotransmit [Modal, ADDNEW] {\"cadreFileId\":[21]}\nrow added: entryentity[0]"));
        assertTrue(out.contains("f7 targetmanageorg: params {struct_project_is_to_all_areas=true}, filters [id in [10, 20]]"));
        // The target org is prefilled from the suggested org 20.
        assertTrue(out.contains("data: {entryentity=[{cadrefile=1, id=21, sysadvicemanageorg=20(M2), targetmanageorg=20(M2)}]}"));
        assertTrue(out.contains("closed soebs_todotransmit\noperation dotransmit on soebs_cadretodolist [21] {CadreFileInfo={11:20}"));
        assertTrue(out.contains("success: “转交档案”成功。\nlist soebs_cadretodolist: 3 rows"));
    }

    @Test
    void cf17FailedTransmitNamesEachToDo() {
        String out = cf("data src/test/resources/cadre/errors.json", "data src/test/resources/cadre/todo.json",
                "open soebs_cadretodolist", "select 21,22", "do transmitfile", "do ok", "answer Yes");
        assertTrue(out.contains("operation result 转交档案: failed, 0 done\n  P1 A：gone\n  P2 B：gone\n"));
    }

    @Test
    void cf18IgnoreReturnsTheReasonAndIgnoresTheSelectedToDos() {
        // Ignore is tried empty, then for to-dos 23 and 24 with reason late.
        String out = cf("open soebs_cadretodolist", "do pre_ignore", "select 23,24", "do pre_ignore", "set ignorereason late", "do ok");
        assertTrue(out.contains("tip: 请选择要执行的数据。\noperation pre_ignore cancelled"));
        assertTrue(out.contains("opened soebs_todoignore [Modal, ADDNEW] {\"cadreFileId\":[23,24]}"));
        // The reason is passed as a quoted string.
        assertTrue(out.contains("closed soebs_todoignore\noperation ignore on soebs_cadretodolist [23, 24] {ignoreinfo=\"late\""));
        assertTrue(out.contains("success: “一键忽略”成功。\nlist soebs_cadretodolist"));
    }

    @Test
    void cf19QuitAppliesHeaderTypeAndReasonToAllRowsAndQuitsByPerson() {
        // Quit is tried for 21 and 24, then for 24 alone. The header reason and type are set and
        // copied by clicking labelap before OK.
        String out = cf("open soebs_cadretodolist", "select 21,24", "do pre_cadrequit", "select 24", "do pre_cadrequit",
                "set quitreason r1", "set quittype 7", "click labelap", "do ok", "answer Yes");
        // To-do 21 is not a quit to-do, so the mixed selection is refused.
        assertTrue(out.contains("tip: 请选择待办类型为“退出干部档案”的数据。\noperation pre_cadrequit cancelled"));
        assertTrue(out.contains("opened soebs_cadretodoquit [Modal, ADDNEW] {\"cadreFileId\":[24]}"));
        // The click copies the header values into each detail row.
        assertTrue(out.contains("value: detailquitreason[0] = r1\nvalue: detailquittype[0] = 7(Q7)"));
        assertTrue(out.contains("confirm: 干部退出后，已选在任干部档案将失效，确定继续操作？ [OKCancel, btnok]"));
        // Each entry is keyed by number and holds that row's type and reason.
        assertTrue(out.contains("operation cadrequit on soebs_cadretodolist [24] {13={\"quittype\":7,\"quitreason\":\"r1\"}"));
        assertTrue(out.contains("success: 干部退出成功。\nlist soebs_cadretodolist: 3 rows"));
        assertTrue(out.endsWith("closed soebs_cadretodoquit\n"));
    }
}
