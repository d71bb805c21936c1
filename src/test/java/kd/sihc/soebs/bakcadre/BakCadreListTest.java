/*
 * Console-driven tests of the backup-cadre file list and the snapshot list. Each test loads data,
 * either the shared bak.json or inline JSON through data(), runs console commands as a user would,
 * and asserts on substrings of the printed transcript, so the exact wording and order of printed
 * lines matter. list() prefixes every run with the fixture load, user 1 and opening the file list;
 * tests that build their own data call run() directly.
 */
package kd.sihc.soebs.bakcadre;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.ConsoleTestBase;

/** The backup-cadre file list and the snapshot list. */
class BakCadreListTest extends ConsoleTestBase {

    /**
     * BakCadrePeriodTest also uses this fixture, so changing it affects both classes.
     */
    static final String DATA = "data src/test/resources/bakcadre/bak.json";

    /**
     * run joins its arguments with newlines, so the prefix and the joined extra lines become one
     * command sequence.
     */
    private String list(String... lines) {
        return run(DATA + "\nuser 1\nopen soebs_bakcadrefilelist", String.join("\n", lines));
    }

    @Test
    void listDefaultsToTheFirstManagingOrgAndCountsAttachments() {
        // Opening alone filters on managing org 41 with an empty org filter and shows one row.
        // Clearing the managing-org number widens the list to two rows, with exited file 1003
        // still hidden, and clicking attanum on 1001 opens the attachment view.
        String out = list("f7 manageorg.name", "set manageorg.number \"\"", "select 1001", "click attanum");
        assertTrue(out.contains("filter: manageorg.number = 41\nfilter: org.number = \ncolumn shown: attanum\nlist soebs_bakcadrefilelist: 1 rows"));
        assertTrue(out.contains("row 1001: person.name=李四 manageorg.name=M1 businessstatus=1 exptipdate=2026-01-10 attanum=附件2"));
        assertTrue(out.contains("f7 manageorg.name: params {struct_project_is_to_all_areas=true, struct_project_ids=[1040]}"));
        assertTrue(out.contains("list soebs_bakcadrefilelist: 2 rows"), "the exited file 1003 stays hidden");
        assertTrue(out.contains("attanum=附件0"));
        assertTrue(out.contains("opened soebs_attachmentview [Modal, ADDNEW] {\"id\":1001,\"paramType\":\"2\"}"));
    }

    @Test
    void managingOrgFilterHoldsOrgIdsWhateverTheirNumbers() {
        // Org ids 77 and 78 carry numbers GL-A and GL-B, so the expected filter values show that
        // the managing-org filter holds ids, not numbers; no user command is run in this test.
        data("{'haos_adminorghr': [{'id': 77, 'number': 'GL-A', 'name': 'Dept A', 'iscurrentversion': '1'}, {'id': 78, 'number': 'GL-B', 'name': 'Dept B', 'iscurrentversion': '1'}],"
                + "'soebs_manageorg': [{'id': 71, 'manageorg': 77, 'enable': true}, {'id': 72, 'manageorg': 78, 'enable': true}],"
                + "'soebs_bakcadrefile': [{'id': 3701, 'person': {'id': 3501, 'name': 'Tang'}, 'manageorg': {'id': 77, 'name': 'Dept A'}, 'businessstatus': '1'},"
                + "{'id': 3702, 'person': {'id': 3502, 'name': 'Xu'}, 'manageorg': {'id': 78, 'name': 'Dept B'}, 'businessstatus': '1'}],"
                + "'soebs_bakcadrefilesnap': [{'id': 3801, 'person': {'id': 3501, 'name': 'Tang'}, 'manageorg': {'id': 78, 'name': 'Dept B'}}]}");
        // The snapshot filter on 78 finds Tang's snapshot 3801, although Tang's file 3701 sits
        // under org 77.
        String out = run("open soebs_bakcadrefilelist", "set manageorg.number 78", "open soebs_bakcadrefilesnaplist", "set manageorg.number 78");
        assertTrue(out.contains("filter: manageorg.number = 77\nfilter: org.number = \ncolumn shown: attanum\nlist soebs_bakcadrefilelist: 1 rows\n  row 3701: person.name=Tang"));
        assertTrue(out.contains("list soebs_bakcadrefilelist: 1 rows\n  row 3702: person.name=Xu"));
        assertTrue(out.endsWith("filter: manageorg.number = 78\nlist soebs_bakcadrefilesnaplist: 1 rows\n  row 3801: person.name=Tang manageorg.name=Dept B createtime=null\n"));
    }

    @Test
    void expiryReminderModeFiltersByCreatorAndTipDate() {
        String param = "param=\"{\\\"creator\\\":1,\\\"startTime\\\":\\\"2026-01-01\\u002000-00-00\\\",\\\"endTime\\\":\\\"2026-02-01\\u002000-00-00\\\"}\"";
        // The second open passes endTime x, which cannot be parsed and surfaces as a
        // RuntimeException wrapping a ParseException.
        String out = run(DATA, "user 1", "open soebs_bakcadrefilelist " + param, "close",
                "open soebs_bakcadrefilelist param=\"{\\\"creator\\\":1,\\\"startTime\\\":\\\"2026-01-01\\\",\\\"endTime\\\":\\\"x\\\"}\"");
        // Reminder mode hides attanum and lists only row 1001; the next assertion checks that no
        // managing-org filter line was printed.
        assertTrue(out.contains("column hidden: attanum\nlist soebs_bakcadrefilelist: 1 rows\n  row 1001"));
        assertTrue(!out.contains("filter: manageorg.number"), "the org filters are removed");
        assertTrue(out.contains("exception: java.lang.RuntimeException: java.text.ParseException"));
    }

    @Test
    void nameLinkOpensTheMultiViewFilePageWithTheBackupTabFirst() {
        String out = list("select 1001", "click person_name");
        // The name link opens a new main tab. Its JSON params start with the backup info dialog
        // page and carry file 1001's person, employee and depemp ids.
        assertTrue(out.contains("opened soebs_dynfilepage [MainNewTabPage, ADDNEW] {\"tabentryparam\":\"[{\\\"dialogpagenumber\\\":\\\"soebs_bakcadreinfo_dg\\\""));
        assertTrue(out.contains("\"currpage\":\"1000_S\",\"erfileid\":1001,\"erfiletype\":7,\"filetype\":\"后备干部\""));
        assertTrue(out.contains("\"billFormId\":\"soebs_bakcadrefile\",\"person\":502,\"employee\":602,\"depemp\":96}"));
    }

    @Test
    void exitOpensTheApplicationForTheRowsThatPassed() {
        // item remove with no row selected shows the select-data tip; remove on 1001 and 1002 then
        // opens the exit application with 1001 only.
        String out = list("item remove", "select 1001,1002", "do remove");
        assertTrue(out.contains("> item remove\ntip: 请选择要执行的数据。"));
        assertTrue(out.contains("operation remove on soebs_bakcadrefile [1001, 1002] {}\nopened soebs_removebakapply [MainNewTabPage, ADDNEW] {\"resourceType\":\"1\",\"ids\":[1001]}"));
        // The opened application gets bakcadre 1001 and appsituation 2 from that file's only
        // training result.
        assertTrue(out.contains("value: bakcadre[0] = 1001\nvalue: appsituation[0] = 2"), "a single training result becomes the situation");
    }

    @Test
    void expiryExtensionOpensTheDialogAndFailuresKeepTheirRowPrefix() {
        // With both rows selected, the extension dialog opens for 1001 only; with 1002 alone, the
        // operation fails with zero done and its not-yet-due message.
        String out = list("select 1001,1002", "do pre_expiration", "close", "select 1002", "do pre_expiration");
        assertTrue(out.contains("operation pre_expiration on soebs_bakcadrefile [1001, 1002] {}\nopened soebs_putoffbakcadrefile [Modal, ADDNEW] {\"id\":[1001]}"));
        assertTrue(out.endsWith("operation result pre_expiration: failed, 0 done\n  未到期满提示日期。\n"));
    }

    @Test
    void cvViewAndHistoryDeletion() {
        // viewcadrecv opens CV 9001 in VIEW status; delhisversion then reloads the list, which now
        // prints the removebakapply column.
        String out = list("select 1001", "do viewcadrecv", "close", "do delhisversion");
        assertTrue(out.contains("opened soebs_cadrecv [MainNewTabPage, VIEW, pk=9001] {}"));
        assertTrue(out.endsWith("operation delhisversion on soebs_bakcadrefile [1001] {}\nlist soebs_bakcadrefilelist: 1 rows\n"
                + "  row 1001: person.name=李四 manageorg.name=M1 businessstatus=1 exptipdate=2026-01-10 attanum=附件2 removebakapply=null\n"));
    }

    @Test
    void exitApplicationLinkRefusesAnotherUsersDraft() {
        // Row 1001's application link is refused to user 1; after the managing-org filter is
        // switched to 42, row 1002's link opens application 3003 in EDIT status.
        String out = list("select 1001", "click removebakapply", "set manageorg.number 42", "select 1002", "click removebakapply");
        assertTrue(out.contains("> click removebakapply\ntip: 无后备干部退出申请的权限。"));
        assertTrue(out.contains("opened soebs_removebakapply [MainNewTabPage, EDIT, pk=3003] {}"));
    }

    @Test
    void snapshotListIsNewestFirstAndOpensTheSnapshotPage() {
        // Rows come newest first, 4002 before 4001, and the name link passes fileId, issnap true
        // and snapdate to the snapshot page.
        String out = run(DATA, "user 1", "open soebs_bakcadrefilesnaplist", "select 4002", "click person_name");
        assertTrue(out.contains("list soebs_bakcadrefilesnaplist: 2 rows\n  row 4002: person.name=王五 manageorg.name=M1 createtime=2026-02-01\n  row 4001"));
        assertTrue(out.contains("\"cnfid\":1792954518825106002,"));
        assertTrue(out.contains("\"billFormId\":\"soebs_bakcadrefilesnap\",\"fileId\":4002,\"issnap\":true,\"snapdate\":\"2026-02-01\""));
    }
}
