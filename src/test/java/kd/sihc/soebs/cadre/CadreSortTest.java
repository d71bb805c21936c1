/*
 * Checks the cadre sort page under an admin org: when the sort popup may open, how the sync
 * re-sort renumbers files by the configured rules, and how editing the sort-parameter rows saves
 * and re-sorts. Some checks read stored values through Store and ruleSortNums as well as the
 * transcript.
 */
package kd.sihc.soebs.cadre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.Store;

/** Sorting cadres under an org, re-sorting by rules and the sort parameters. */
class CadreSortTest extends CadreTestBase {

    @Test
    void cf13SortOpensThePopOnlyWhenTheUserHoldsAllTheOrgsFiles() {
        // Sort is run with no focus, with a node but no manage org, on a node with no cadre files,
        // on D1, with child orgs included, and last as user 2.
        String out = cf("open soebs_cadresortlist", "do sort", "focus 31", "do sort", "set manageorg.name 20", "focus 32", "do sort",
                "set manageorg.name 10", "focus 31", "do sort", "close", "set chkincludechild true", "do sort",
                "user 2", "open soebs_cadresortlist", "set manageorg.name 10", "focus 31", "do sort");
        assertTrue(out.contains("> do sort\noperation sort on soebs_cadrefile [] {}\n"), "no focus node: the operation runs");
        assertTrue(out.contains("tip: 请选择“干部管理权组织”。\noperation sort cancelled"));
        assertTrue(out.contains("tip: 请选择有干部数据的行政组织进行排序。\noperation sort cancelled"));
        // The popup gets the node's long number, the manage org as a string, and includechild
        // false.
        assertTrue(out.contains("opened soebs_cadresortpop [Modal, ADDNEW] "
                + "{\"orgLongNumber\":\"G!D1\",\"managerOrgId\":\"10\",\"orgName\":\"D1\",\"includechild\":false}"));
        assertTrue(out.contains("value: chkincludechild = true\n> do sort\ntip: 您没有所选行政组织的全部数据权限，无法操作排序。\n"
                + "operation sort cancelled"), "file 2 lies in org 6, outside user 1's orgs");
        // User 2 fails both checks, so the tip is printed twice before the cancel.
        assertTrue(out.endsWith("tip: 您没有所选行政组织的全部数据权限，无法操作排序。\ntip: 您没有所选行政组织的全部数据权限，无法操作排序。\n"
                + "operation sort cancelled\n"), "user 2: neither the data rule nor the org right");
    }

    @Test
    void cf14SyncSortRenumbersFilesByTheConfiguredRules() {
        // Calling cf with no lines only loads the data and sets user 1, so the file can be added
        // before any page is open.
        cf();
        data("{'soebs_cadrefile': [{'id': 6, 'person': {'number': 'P1'}, 'adminorg': {'longnumber': 'G!D1'},"
                + " 'iscurrentversion': '1', 'datastatus': '1', 'businessstatus': '1'}]}");
        String out = run("open soebs_cadresortlist", "do donothing_syncsort");
        assertTrue(out.contains("operation donothing_syncsort on soebs_cadrefile [] {}\nlist soebs_cadresortlist"));
        // Files 1 and 6 tie and both get 2. Files 2 and 3 get 3 and 1.
        assertEquals(java.util.Arrays.asList(2L, 3L, 1L, 2L), ruleSortNums(1, 2, 3, 6), "file 6 ties with file 1: one number");
    }

    @Test
    void cf32RowsMoveBelowTheFixedFirstRowAndSavingReSorts() {
        // In param 61 a row is added and its field set. Row 1 is moved up, row 0 down and row 2
        // up, then the param is saved and the edit cancelled.
        String out = cf("open soebs_cadresortparam pk=61 status=VIEW", "do modify", "row add entryentity",
                "set sortfield person.name 2", "pick entryentity 1", "do moveentryup", "pick entryentity 0", "do moveentrydown",
                "pick entryentity 2", "do moveentryup", "do save", "do cancel");
        assertTrue(out.contains("hidden: bar_close\nshown: btncancel"));
        // Row 0 is fixed, so row 1 cannot move up into it and row 0 cannot move down.
        assertTrue(out.contains("> do moveentryup\noperation moveentryup cancelled\n"));
        assertTrue(out.contains("> do moveentrydown\noperation moveentrydown cancelled\n"));
        assertTrue(out.contains("rows moved: entryentity [2] -> [1]"));
        assertTrue(out.contains("saved soebs_cadresortparam [61]\nshown: bar_close\n"));
        assertTrue(out.endsWith("status: VIEW\nreloaded soebs_cadresortparam 61\nshown: bar_close\n"));
        // Saving renumbers sortnum to 1, 2, 3 after the moves.
        assertEquals("[1, 2, 3]", java.util.Arrays.toString(Store.find("soebs_cadresortparam", 61L)
                .getDynamicObjectCollection("entryentity").stream().mapToInt(r -> r.getInt("sortnum")).toArray()));
        assertEquals("person.name", Store.find("soebs_cadresortparam", 61L).getDynamicObjectCollection("entryentity").get(1)
                .getString("sortfield"));
        // After the re-sort, file 3 ranks second.
        assertEquals(java.util.Arrays.asList(2L), ruleSortNums(3), "person.name now ranks A before C in D1");
    }
}
