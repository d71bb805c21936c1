/*
 * Checks the report-bill list and the report bill form against the researcher fixture. It covers
 * which rows the list shows each user, which panels a new or saved bill hides, how researcher rows
 * open their forms, and when deleted researcher rows leave the store. The deletion test reads the
 * store directly after each step, so it depends on the fixture's row order and on the save running
 * after the confirmations.
 */
package kd.sihc.soebs.researcher;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.Store;
import kd.sihc.soebs.ConsoleTestBase;

/** The report-bill list and the report bill. */
class ReportBillTest extends ConsoleTestBase {

    /**
     * The data and user commands go in as one newline-joined argument, so each call reloads the
     * researcher fixture and signs in the given user before the form commands run.
     */
    private String open(String user, String... lines) {
        return run("data src/test/resources/researcher/rs.json\nuser " + user, String.join("\n", lines));
    }

    @Test
    void listShowsOwnDraftsAndRowsInTheDataRule() {
        // Two rows are selected before submit, so the submit is refused with the single-row tip
        // checked last.
        String out = open("1", "open soebs_reportapprlist", "select 401,404", "do submit");
        assertTrue(out.contains("list soebs_reportapprlist: 3 rows\n  row 401: billno=RA-001"));
        assertTrue(out.contains("row 405: billno=RA-005 billstatus=G reportorg=103(销售部)"), "own draft outside the data rule");
        assertFalse(out.contains("row 402") || out.contains("row 403"), "another's draft, outside the data rule");
        assertTrue(out.endsWith("tip: 请选择单条数据操作。\noperation submit cancelled\n"));
    }

    @Test
    void newBillHasNoWorkflowPanel() {
        // A new bill hides all three panels, while the saved bill in the next test shows the other
        // panel.
        assertTrue(open("1", "open soebs_reportappr status=ADDNEW").endsWith("hidden: researchplan\nhidden: researchtask\nhidden: otherflex\n"));
    }

    @Test
    void billOpensWithCountsAndOpensResearchers() {
        // Clicking the name on row 0 opens the researcher form. Closing it returns to the bill, so
        // the attachment click on the same row opens the viewer with paramType 3.
        String out = open("1", "open soebs_reportappr pk=401 status=EDIT", "pick rserentity 0", "click rsername", "close",
                "pick rserentity 0", "click attachment");
        assertTrue(out.contains("value: attachment[0] = 附件1\nhidden: researchplan\nhidden: researchtask\nshown: otherflex"));
        assertTrue(out.contains("hidden: rserentity[0].operationcolumnap [recommend]"));
        assertTrue(out.contains("opened soebs_researcherne_report [MainNewTabPage, EDIT, pk=501] {\"reportorg\":101,\"resourceType\":\"surveytaskname\",\"selectRow\":0}"));
        assertTrue(out.endsWith("opened soebs_attachmentview [Modal, ADDNEW] {\"id\":501,\"paramType\":\"3\"}\nrow added: entryentity[0]\n"
                + "value: attachtype[0] = 调研会议附件\nvalue: attname[0] = 调研会议记录.docx\nvalue: attid[0] = 1003\n"));
        // Under user 2, the view form of bill 404 hides the whole operation column and opens the
        // researcher detail form read-only.
        out = open("2", "open soebs_reportapprview pk=404 status=VIEW", "pick rserentity 0", "click rsername");
        assertTrue(out.contains("hidden: operationcolumnap") && out.contains("opened soebs_researcherdeta [MainNewTabPage, VIEW, pk=502]"));
    }

    @Test
    void deletedRowsGoAtOnceOrAfterSave() {
        // Custom add opens a new researcher form bound to the bill's report org. Saving employee
        // 206 adds that researcher as row 1, after which both rows are picked for deletion.
        String out = open("1", "open soebs_reportappr pk=401 status=EDIT", "do customadd", "set employee 206", "do save",
                "pick rserentity 0,1", "do deleteentry");
        assertTrue(out.contains("opened soebs_researcherne_report [MainNewTabPage, ADDNEW] {\"resourceType\":\"reportappradd\",\"reportorg\":101}"));
        assertTrue(out.contains("row added: rserentity[1]\nvalue: researcher[1] = 100"));
        assertTrue(out.endsWith("confirm: 删除后将无法恢复，是否继续操作？ [OKCancel, deleteentry]\noperation deleteentry cancelled\n"));
        // The researcher at index 4 in the store is the one the custom add created. Its key is
        // kept so it can be looked up after the delete.
        Object added = Store.rows("soebs_researchernew").get(4).getPkValue();
        // Yes confirms the pending deleteentry for both picked rows.
        run("answer Yes");
        assertNull(Store.find("soebs_researchernew", added), "a researcher not on a saved bill goes at once");
        assertNotNull(Store.find("soebs_researchernew", 501L));
        // Saving commits the removal of researcher 501, which was held back while the bill was
        // unsaved.
        run("do save");
        assertNull(Store.find("soebs_researchernew", 501L), "a linked researcher goes after the save");
        // Bill 406 has rows deleted twice before one save. The checks below need researchers 503
        // and 504 both gone after that save.
        open("2", "open soebs_reportappr pk=406 status=EDIT", "pick rserentity 0", "do deleteentry", "answer Yes",
                "pick rserentity 0", "do deleteentry", "answer Yes", "do save");
        assertNull(Store.find("soebs_researchernew", 503L), "a second delete keeps the first one's researchers for the save");
        assertNull(Store.find("soebs_researchernew", 504L));
    }

    @Test
    void reportOrgGuardsImportAndItsChangeAsks() {
        // Changing the report org asks first, and No keeps it. Clearing the org with Yes empties
        // the researcher rows, so the import and recommend that follow are both refused.
        String out = open("1", "open soebs_reportappr pk=401 status=EDIT", "set reportorg 102", "answer No", "set reportorg null",
                "answer Yes", "do import_entrydata_hr", "do recommend");
        assertTrue(out.contains("confirm: 更换呈报单位将清空已添加的调研人员，是否继续？ [YesNo, CHANGE_REPORT_ORG_CALL_BACK]"));
        assertTrue(out.contains("rows cleared: rserentity"));
        assertTrue(out.contains("tip: 请按要求填呈报单位。\noperation import_entrydata_hr cancelled"));
        assertTrue(out.endsWith("tip: 请选择要推荐的调研人员。\noperation recommend cancelled\n"));
        assertNotNull(Store.find("soebs_researchernew", 501L), "a linked researcher stays until the bill is saved");
    }
}
