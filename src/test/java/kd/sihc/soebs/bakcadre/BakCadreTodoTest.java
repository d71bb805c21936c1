package kd.sihc.soebs.bakcadre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.Store;
import kd.sihc.soebs.ConsoleTestBase;

/** The backup-cadre to-do list, its ignore dialog and its direct-exit dialog. */
class BakCadreTodoTest extends ConsoleTestBase {

    /**
     * Rows 1 to 3 are pending, row 4 has status 2 and row 5 status 4. Rows 1, 2 and 5 sit under
     * org 100, and rows 3 and 4 under org 200. Rows 1 and 2 share quit type 5 and appointinfo X,
     * while row 3 has 7 and Y.
     */
    private void todos(boolean approval) {
        data("{'soebs_bakparamconfig': [{'id': 1, 'rembakapproval': " + approval + "}],"
                + "'soebs_quittype': [{'id': 5, 'name': 'Q5'}, {'id': 7, 'name': 'Q7'}],"
                + "'soebs_bakcadretodolist': ["
                + "{'id': 1, 'person': {'id': 11, 'number': 'P1', 'name': 'A'}, 'manageorg': {'id': 100}, 'operatestatus': '1', 'quittype': 5, 'appointinfo': 'X'},"
                + "{'id': 2, 'person': {'id': 12, 'number': 'P2', 'name': 'B'}, 'manageorg': {'id': 100}, 'operatestatus': '1', 'quittype': 5, 'appointinfo': 'X'},"
                + "{'id': 3, 'person': {'id': 13, 'number': 'P3', 'name': 'C'}, 'manageorg': {'id': 200}, 'operatestatus': '1', 'quittype': 7, 'appointinfo': 'Y'},"
                + "{'id': 4, 'person': {'id': 14, 'number': 'P4', 'name': 'D'}, 'manageorg': {'id': 200}, 'operatestatus': '2', 'quittype': 7},"
                + "{'id': 5, 'person': {'id': 15, 'number': 'P5', 'name': 'E'}, 'manageorg': {'id': 100}, 'operatestatus': '4', 'quittype': 5}]}");
    }

    @Test
    void listShowsPendingRowsAndRestrictsOrgPickers() {
        todos(true);
        // The list opens filtered to pending rows; setting the status filter to 4 still gives zero
        // rows because status 4 is excluded as well.
        String out = run("open soebs_bakcadretodolist", "f7 manageorg.id", "f7 adminorg.name", "set operatestatus 4");
        assertTrue(out.contains("filter: operatestatus = 1"));
        assertTrue(out.contains("list soebs_bakcadretodolist: 3 rows"));
        assertTrue(out.contains("f7 manageorg.id: params {struct_project_is_to_all_areas=true, struct_project_ids=[1040]}"));
        assertTrue(out.contains("f7 adminorg.name: params {struct_project_is_to_all_areas=true, struct_project_ids=[1010]}"));
        assertTrue(out.endsWith("list soebs_bakcadretodolist: 0 rows\n"), "status 4 stays hidden whatever the filter");
    }

    @Test
    void ignoreRunsOnStillPendingRowsWithQuotedReasonAndRefreshesTheList() {
        todos(true);
        // pre_ignore with no selection is cancelled. With rows 1 and 4, the dialog gets only row
        // 1, since row 4 is no longer pending, and ok sends ignore with the reason wrapped in
        // quotes.
        String out = run("open soebs_bakcadretodolist", "do pre_ignore", "select 1,4", "do pre_ignore",
                "set ignorereason late", "do ok");
        assertTrue(out.contains("tip: 请选择要执行的数据。\noperation pre_ignore cancelled"));
        assertTrue(out.contains("opened soebs_bakcadretodoignore [Modal, ADDNEW] {\"cadreFileId\":[1]}"));
        assertTrue(out.contains("operation ignore on soebs_bakcadretodolist [1] {reason=\"late\", currbizappid=3CUZVOXOG9E8}"));
        assertTrue(out.contains("success: 操作成功。\nlist soebs_bakcadretodolist: 3 rows"));
    }

    @Test
    void failedIgnoreShowsEachRowsNumberAndNameBeforeItsMessage() {
        todos(true);
        // Operation errors for pre_ignore on pks 2 and 3 make both rows fail. With two rows, each
        // message is prefixed with the person's number and name; with one row, only the message is
        // printed; the dialog never opens.
        data("{'host_operationerror': [{'operation': 'pre_ignore', 'pk': 2, 'message': 'm2'}, {'operation': 'pre_ignore', 'pk': 3, 'message': 'm3'}]}");
        String out = run("open soebs_bakcadretodolist", "select 2,3", "do pre_ignore", "select 3", "do pre_ignore");
        assertTrue(out.contains("  P2 B：m2\n  P3 C：m3"));
        assertTrue(out.endsWith("failed, 0 done\n  m3\n"), "a single row keeps its message");
        assertFalse(out.contains("opened soebs_bakcadretodoignore"));
    }

    @Test
    void exitOpensTheApplicationOnlyForOneManagingOrg() {
        todos(true);
        // Rows 1 and 3 belong to orgs 100 and 200 and are refused together; rows 1 and 2 share org
        // 100 and open the application in a new tab.
        String out = run("open soebs_bakcadretodolist", "select 1,3", "do pre_remove", "select 1,2", "do pre_remove");
        assertTrue(out.contains("tip: 仅支持相同干部管理权组织的后备干部一起发起退出申请，请调整。\noperation pre_remove cancelled"));
        assertTrue(out.contains("opened soebs_removebakapply [MainNewTabPage, ADDNEW] {\"resourceType\":\"2\",\"ids\":[1,2]}"));
    }

    @Test
    void exitWithoutApprovalOpensTheDirectExitForAnyOrgs() {
        // With rembakapproval false, the application opens as a modal even for rows 1 and 3 from
        // different orgs.
        todos(false);
        String out = run("open soebs_bakcadretodolist", "select 1,3", "do pre_remove");
        assertTrue(out.contains("opened soebs_removebakapply [Modal, ADDNEW] {\"resourceType\":\"2\",\"ids\":[1,3]}"));
    }

    @Test
    void removeDialogPrefillsAgreeingValuesAndRemovesTheTodos() {
        todos(true);
        // Remove fails for pk 2 only. The dialog prefills exit type Q5 and appsituation X because
        // rows 1 and 2 agree, and the result shows one done plus P2's prefixed message.
        data("{'host_operationerror': [{'operation': 'remove', 'pk': 2, 'message': 'busy'}]}");
        String out = run("open soebs_bakcadretodolist", "open soebs_bakcadretodoremove cadreFileId=[1,2]",
                "set reason age", "do ok");
        assertTrue(out.contains("value: exittype = 5(Q5)\nvalue: appsituation = X"));
        assertTrue(out.contains("operation remove on soebs_bakcadretodolist [1, 2] {reason=age, exitTypeId=5, appsituation=X, currbizappid=3CUZVOXOG9E8}"));
        assertTrue(out.contains("operation result 后备退出: failed, 1 done\n  P2 B：busy\nlist soebs_bakcadretodolist"));
    }

    @Test
    void removeDialogLeavesDisagreeingValuesEmpty() {
        todos(true);
        // Rows 1 and 3 disagree, so the first dialog sets nothing. With rows 3 and 4, row 4 is not
        // pending, so only row 3's values Q7 and Y are loaded.
        String out = run("open soebs_bakcadretodolist", "open soebs_bakcadretodoremove cadreFileId=[1,3,4]", "close",
                "open soebs_bakcadretodoremove cadreFileId=[3,4]");
        assertTrue(out.contains("opened soebs_bakcadretodoremove [MainNewTabPage, ADDNEW] {\"cadreFileId\":[1,3,4]}\n> close\n"),
                "rows 1 and 3 disagree: nothing set");
        assertTrue(out.endsWith("{\"cadreFileId\":[3,4]}\nvalue: exittype = 7(Q7)\nvalue: appsituation = Y\n"), "row 4 is handled: only row 3 loaded");
    }

    @Test
    void exitApplicationLinkIsRefusedToOthersWhileDraft() {
        todos(true);
        // Row 6 links application 60, which has billstatus A and was created by user 9. User 8 is
        // refused, user 9 opens it for edit, and the store still holds a single application row
        // afterwards.
        data("{'soebs_bakcadretodolist': [{'id': 6, 'operatestatus': '1', 'removebakappid': 60}],"
                + "'soebs_removebakapply': [{'id': 60, 'billstatus': 'A', 'creator': {'id': 9}}]}");
        String out = run("user 8", "open soebs_bakcadretodolist", "select 6", "click removebakapply", "user 9", "click removebakapply");
        assertTrue(out.contains("tip: 无后备干部退出申请的权限。"));
        assertTrue(out.contains("opened soebs_removebakapply [MainNewTabPage, EDIT, pk=60]"));
        assertEquals(1, Store.rows("soebs_removebakapply").size());
    }
}
