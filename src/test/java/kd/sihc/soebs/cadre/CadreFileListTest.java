/*
 * Exercises the cadre file list through the console as user 1 over the cadre data: filters and F7
 * params, ordering, the name link, transmit, the licence-gated exports, the row limit and the
 * processing tip. Some tests load extra JSON that changes a file after the list has loaded, or
 * that makes operations fail.
 */
package kd.sihc.soebs.cadre;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The cadre file list and its processing tip. */
class CadreFileListTest extends CadreTestBase {

    @Test
    void cf1ListShowsInPostCurrentFilesOfScopedManageOrgsInRuleOrder() {
        // Clearing the manage-org filter reloads all three scoped files.
        String out = cf("open soebs_cadrefile", "f7 manageorg.name", "f7 adminorg.id", "set manageorg.name \"\"");
        // The list opens with manage org 10 preset and the admin-org filter blank.
        assertTrue(out.contains("filter: manageorg.name = 10\nfilter: org.name = \n"));
        assertTrue(out.contains("column fixed: person.name\nlist soebs_cadrefile: 2 rows\n  row 2: person.name=B"));
        assertTrue(out.contains("f7 manageorg.name: params {struct_project_is_to_all_areas=true, struct_project_ids=[1040]}"));
        assertTrue(out.contains("f7 adminorg.id: params {struct_project_is_to_all_areas=true, struct_project_ids=[1010]}"));
        // The rows are ordered by rulesortnum and then usersortnum: (1,1), (1,2), (2,1). Row 1's
        // merged column adds the reminder text to the name.
        assertTrue(out.endsWith("list soebs_cadrefile: 3 rows\n  row 2: person.name=B mergelistcolumnap=null manageorg.name=M1 "
                + "adminorg.name=D2 rulesortnum=1 usersortnum=1\n  row 3: person.name=C mergelistcolumnap=null manageorg.name=M2 "
                + "adminorg.name=D1 rulesortnum=1 usersortnum=2\n  row 1: person.name=A mergelistcolumnap=A查看处分期提醒 "
                + "manageorg.name=M1 adminorg.name=D1 rulesortnum=2 usersortnum=1\n"), "no failed file, none of a disabled scope");
    }

    @Test
    void cf2NameLinkOpensTheFilePageOnlyForInPostFilesInTheDataRule() {
        String out = cf("open soebs_cadrefile", "select 1", "click person_name");
        // For user 1 the link opens the detail page with the file id and view-only set to "false".
        assertTrue(out.contains("opened soebs_cadrefiledetail [MainNewTabPage, ADDNEW] "
                + "{\"cnfId\":1792954518825106001,\"fileId\":1,\"billFormId\":\"soebs_cadrefile\",\"isOnlyView\":\"false\"}"));
        out = cf("user 2", "open soebs_cadrefile", "select 1", "click person_name");
        // User 2's data rule does not cover file 1, so the link gives an error instead.
        assertTrue(out.endsWith("> click person_name\nerror: 已不是您当前管理的在任干部。\n"));
        out = cf("open soebs_cadrefile", "select 1", "do viewcadrecv");
        assertTrue(out.endsWith("operation viewcadrecv on soebs_cadrefile [1] {}\nerror: 查看干部履历：" + LICENCE + "\n"));
    }

    @Test
    void cf2AndCf5RefuseAFileThatLeftPostAfterTheListLoaded() {
        // Loading quit.json after the list is shown makes file 1 no longer in post. Both the link
        // and the operation then check again and refuse it.
        String out = cf("open soebs_cadrefile", "select 1", "data src/test/resources/cadre/quit.json", "click person_name",
                "do viewcadrecv");
        assertTrue(out.contains("> click person_name\nerror: 已不是您当前管理的在任干部。\n"));
        assertTrue(out.endsWith("error: 已不是您当前管理的在任干部。\noperation viewcadrecv cancelled\n"));
    }

    @Test
    void cf3TransmitsTheFilesToTheOrgsPickedInTheDialog() {
        // The first transmit has nothing selected. The second sends files 1 and 2, and row 1 of
        // the dialog gets org 20.
        String out = cf("open soebs_cadrefile", "do transmit", "select 1,2", "do transmit", "f7 manageorg",
                "set manageorg 20 1", "do ok", "answer Yes");
        assertTrue(out.contains("tip: 请选择要执行的数据。\noperation transmit cancelled"));
        assertTrue(out.contains("opened soebs_cadrefile_transmit [Modal, ADDNEW] {\"cadreFileId\":[1,2]}"));
        // The org F7 is limited to the user's managing orgs 10 and 20.
        assertTrue(out.contains("f7 manageorg: params {struct_project_is_to_all_areas=true}, filters [id in [10, 20]]"));
        assertTrue(out.contains("confirm: 档案转交后，已选在任干部档案将不再由你管理，确定继续操作？ [OKCancel, okConfirm]"));
        // Row 0 keeps org 10 and row 1 gets the picked 20.
        assertTrue(out.contains("operation dotransmit on soebs_cadrefile [1, 2] {newManageOrg={11:10,12:20}"));
        // After success the licence tip follows and the list reloads.
        assertTrue(out.contains("closed soebs_cadrefile_transmit\nsuccess: “转交档案”成功。\ntip: " + LICENCE + "\nlist soebs_cadrefile"));
    }

    @Test
    void cf3DialogGetsOnlyFilesThatPassedAndFailuresNameTheirFile() {
        // errors.json makes file 3 fail the pre-check and file 2 fail the transmit.
        String out = cf("data src/test/resources/cadre/errors.json", "open soebs_cadrefile", "select 1,2,3", "do transmit",
                "answer Cancel", "do ok", "answer Yes");
        assertTrue(out.contains("opened soebs_cadrefile_transmit [Modal, ADDNEW] {\"cadreFileId\":[1,2]}"), "not file 3");
        // Answering with no confirm pending only prints a notice.
        assertTrue(out.contains("no confirmation is open"));
        // Each failure line starts with the file's person number and name.
        assertTrue(out.contains("operation result 转交档案: failed, 1 done\n  P2 B：moved already\n"));
    }

    @Test
    void cf4AndCf6ExportsStopAtTheLicenceOrTheRowLimit() {
        // The selection holds ids 1 through 101, which is 101 rows and one over the limit of 100.
        StringBuilder many = new StringBuilder("select 1");
        for (int i = 2; i <= 101; i++) {
            many.append(',').append(i);
        }
        String out = cf("open soebs_cadrefile", "select 1", "do donothing_approvals", "select", "do export_from_list_hr",
                many.toString(), "do donothing_approvals", "set manageorg.name M9", "select", "do export_from_list_hr");
        assertTrue(out.contains("operation donothing_approvals on soebs_cadrefile [1] {}\nerror: 导出任免审批表：" + LICENCE));
        assertTrue(out.contains("error: export_from_list_hr：" + LICENCE + "\noperation export_from_list_hr cancelled"));
        assertTrue(out.contains("tip: 最多可选择100条数据执行。\noperation donothing_approvals cancelled"));
        assertTrue(out.contains("exported 0 rows"), "an empty list exports without a check");
        assertFalse(out.contains("appointeditor"), "no approval form is written");
    }

    @Test
    void cf11ProcessingTipListsTheEmployeesProcessingsInEffect() {
        // The tip is opened for file 1 and then for file 2.
        String out = cf("open soebs_cadrefile", "select 1", "click processflag", "close", "select 2", "click processflag");
        assertTrue(out.contains("control metadata: splitpanelap1 [cstyles]"));
        // Processings are joined by a blank line, and empty fields are left out: the second has no
        // result and no opinion.
        assertTrue(out.contains("opened soebs_processingtip [Modal, ADDNEW] {\"id\":1}\nvalue: content = "
                + "处理日期：2024-03-01；处理类型：T1；处理结果：R1；影响期：12个月；处理意见：op1\n\n处理日期：2024-05-01；处理类型：T3；影响期：6个月\n"));
        // File 2's tip opens but no content value is printed.
        assertTrue(out.endsWith("opened soebs_processingtip [Modal, ADDNEW] {\"id\":2}\n"));
    }
}
