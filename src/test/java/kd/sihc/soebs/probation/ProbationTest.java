/*
 * Drives the cadre probation list, the detail bill, the result-decision dialog, the attachment
 * page and the card over probation.json, checking the transcript and the soebs_cadreprobation and
 * soecs_cadreprobation rows in Store. Entering a result locks the bill under the enterresult key
 * before the decision dialog opens. Closing that dialog with Yes releases the lock only when the
 * current user holds it, and the locked, refused and released lines in the transcript trace this
 * pairing. Saving a decision writes a new soecs_cadreprobation row and changes the bill's business
 * status, so several tests read the fourth row of that entity.
 */
package kd.sihc.soebs.probation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.Store;
import kd.sihc.soebs.ConsoleTestBase;

/** Cadre probation: the list, the detail bill, the decision, the attachment page. */
class ProbationTest extends ConsoleTestBase {

    private static final String DATA = "data src/test/resources/probation/probation.json";

    @Test
    void listShowsPostsGroupedByCompanyAndOrgAndClearsTheOrgDefault() {
        // The list clears the org.id and org.name defaults.
        String out = run(DATA, "open soebs_cadreprobationlist");
        assertTrue(out.contains("filter: org.id = \nfilter: org.name = \n"));
        // Each post is joined as company, department, title and level. Posts in the same company
        // are separated by 、 and a new company starts after ，.
        assertTrue(out.contains("row 2: person.number=E001 person.name=Zhang San org.name=Head Office "
                + "holdposition=Head OfficeFinanceDeputy Head(Middle)、AuditHead(Middle)，BranchSalesManager(Senior) bussinessstatus=A"));
    }

    @Test
    void enterResultTakesOnePendingUnlockedBillAndLocksIt() {
        // Five attempts: with nothing selected, with two rows, with bill 5 (not pending), with
        // bill 6 (locked by another user on PC), and finally with bill 3, which is locked and
        // opened.
        String out = run(DATA, "user 1", "open soebs_cadreprobationlist", "do enterresult", "select 2,3", "do enterresult",
                "select 5", "do enterresult", "select 6", "do enterresult", "select 3", "do enterresult");
        assertTrue(out.contains("tip: 请选择要执行的数据。\noperation enterresult cancelled"));
        assertTrue(out.contains("error: 只可选择一行数据操作。\noperation enterresult cancelled"));
        assertTrue(out.contains("error: 只可操作转正状态为“待转正”的数据。\noperation enterresult cancelled"));
        assertTrue(out.contains("error: Li Hua正在PC端编辑该记录，请稍后再试或联系系统管理员。\noperation enterresult cancelled"));
        assertTrue(out.contains("locked: soebs_cadreprobation 3 enterresult\nopened soebs_recdiscdecisions [Modal, ADDNEW] {\"enterresult\":3}"));
    }

    @Test
    void discardNeedsAPendingBillWithoutResultAndNamesFailedBills() {
        // Bill 5 alone is refused. After Yes, discard runs on bills 3 and 5, and the list reloads.
        String out = run(DATA, "open soebs_cadreprobationlist", "select 5", "do beforediscard", "select 3,5", "do beforediscard", "answer Yes");
        assertTrue(out.contains("error: 只可废弃转正状态为“待转正”且无转正结果的数据。\noperation beforediscard cancelled"));
        assertTrue(out.contains("confirm: 废弃后不能再录入转正结果，确定继续操作吗？ [OKCancel, close_soebs_cadreprobation]"));
        assertTrue(out.contains("operation discard on soebs_cadreprobation [3, 5] {}\nlist soebs_cadreprobationlist: 6 rows"));
        // The bill that failed because an appointment references it is named by its person number
        // and name.
        assertTrue(out.endsWith("E002 Wang Wu：The bill is referenced by an appointment and cannot be discarded.\n"));
    }

    @Test
    void exportOfACadreStopsAtTheLicence() {
        // Exporting bill 4 stops at the licence check, and nothing is exported.
        String out = run(DATA, "open soebs_cadreprobationlist", "select 4", "do export_from_list_hr");
        assertTrue(out.contains("未找到许可项“358CTM781OMD”的有效许可") && !out.contains("exported"));
    }

    @Test
    void detailShowsTheBillsOwnStatusAndHistoryAndOpensTheDecision() {
        // Bill 2 is pending while another bill of the same person is abandoned. The page follows
        // bill 2's own status, and its history grid leaves out old versions.
        String out = run(DATA, "user 1", "open soebs_cadreprobation pk=2", "do enterresult");
        assertTrue(out.contains("hidden: abandoned\nshown: probationary\nshown: enterresult\ntext: gender = Male"), "bill 2 is pending, bill 1 of the same person abandoned");
        assertTrue(out.contains("value: regluaresult[0] = Delayed") && out.contains("value: attachmentfield[0] = [null]"));
        assertFalse(out.contains("value: regwfrview[0] = old version"));
        assertTrue(out.contains("locked: soebs_cadreprobation 2 enterresult\nopened soebs_recdiscdecisions"));
    }

    @Test
    void closingTheDecisionLeavesAnotherUsersLock() {
        // Bill 6 is locked by another user, so the lock is refused and closing releases nothing.
        String out = run(DATA, "user 1", "open soebs_cadreprobation pk=6", "do enterresult", "do close", "answer Yes");
        assertTrue(out.contains("lock refused: soebs_cadreprobation enterresult 6\nerror: Li Hua正在编辑该数据。") && !out.contains("released:"));
        // Lock row 801 still belongs to the other user after the close.
        assertEquals("Li Hua", Store.find("bos_datalock", 801).getString("user.name"));
    }

    @Test
    void decisionSavesANewVersionAndClosingAsksAndUnlocks() {
        // Two results are set in turn. An agree count above the participant count is tried, then 8
        // is set. A report file is uploaded before saving and closing.
        String out = run(DATA, "user 1", "open soebs_cadreprobationlist", "select 3", "do enterresult",
                "set conversionresult 2007320200629719040", "set conversionresult 2007319616245731328",
                "set participationnum 9", "set partycomagreenum 10", "set partycomagreenum 8", "upload reportonworkatt examples/photo-4x4.png",
                "do btnok", "do close", "answer Yes");
        assertTrue(out.contains("attachment uploaded: soecs_cadreprobation 100012 attachmentpanelap_std photo-4x4.png"));
        assertTrue(out.contains("value: preconversiondate = 2027-02-28\nvalue: person = Wang Wu\ncombo items: conversionresult [2007319616245731328(Regular on time), "
                + "2007320200629719040(Back to probation), 2007320498182033408(Delayed), 2007319867635535872(Not regular)]"));
        // The conversion date may run from 2026-08-01 to 2027-02-27, one day before the expected
        // date of 2027-02-28.
        assertTrue(out.contains("max date: conversiondate = 2027-02-27\nmin date: conversiondate = 2026-08-01"));
        // The on-time result disables the conversion date and sets it to the expected date.
        assertTrue(out.contains("disabled: conversiondate\nvalue: conversiondate = 2027-02-28"));
        // 10 agreeing out of 9 participants shows the tip and clears the field.
        assertTrue(out.contains("tip: 党委会同意人数需小于等于党委会参会人数。\nvalue: partycomagreenum = null"));
        assertTrue(out.contains("confirm: 检测到您有更改内容") && out.endsWith("released: soebs_cadreprobation 3 enterresult\nclosed soebs_recdiscdecisions\n"));
        // After saving, the bill's status becomes B, and the new decision row holds the post text
        // and the agree count of 8.
        assertEquals("B", Store.find("soebs_cadreprobation", 3).getString("bussinessstatus"));
        assertEquals("BranchSalesDirector(Senior)", Store.query("soecs_cadreprobation").get(3).getString("occupyposition"));
        assertEquals(8, Store.query("soecs_cadreprobation").get(3).getInt("ptycmmteagreenum"));
    }

    @Test
    void postWithoutCategoryShowsAndStoresNoNullText() {
        // The office entry has company, department and job but no position, level or category.
        data("{'soebs_cadreprobation': [{'id': 74, 'person': {'id': 432, 'name': 'Xu Bo'}, 'empperson': {'id': 532}, 'bussinessstatus': 'A', 'preprobation': '2027-05-15',"
                + "'officeentry': [{'company': {'id': 11, 'name': 'Head Office'}, 'department': {'id': 21, 'name': 'Finance'}, 'postpattern': '2', 'job': {'id': 36, 'name': 'Accountant'}}]}]}");
        String out = run(DATA, "user 1", "open soebs_cadreprobationlist", "select 74", "do enterresult", "set conversionresult 2007319616245731328", "do btnok");
        assertTrue(out.contains("holdposition=Head OfficeFinanceAccountant bussinessstatus=A"));
        // Both the list column and the saved post text are just the three names joined, with no
        // null text.
        assertEquals("Head OfficeFinanceAccountant", Store.query("soecs_cadreprobation").get(3).getString("occupyposition"));
    }

    @Test
    void detailAndCardShowTheDecidedResultsName() {
        // User 7 gets a permission item on the bill and a custom result named Failed.
        data("{'bos_user': [{'id': 7, 'name': 'Ma Jun'}], 'perm_userright': [{'user': 7, 'entity': 'soebs_cadreprobation', 'permitem': '4=NCTVJRAIGJ'}],"
                + "'soecs_regluarresult': [{'id': 2007319867635535872, 'name': 'Failed', 'enable': '1', 'status': 'C'}],"
                + "'soebs_cadreprobation': [{'id': 73, 'person': {'id': 431, 'name': 'Lin Hai'}, 'empperson': {'id': 531}, 'bussinessstatus': 'A',"
                + "'preprobation': '2027-05-15', 'lasttruestartdate': '2026-11-15', 'officeentry': []}]}");
        String out = run("user 7", "open soebs_cadreprobationlist", "select 73", "do enterresult", "set conversionresult 2007319867635535872",
                "do btnok", "do close", "answer Yes", "click person.name", "close",
                "open soebs_card_cadreprobation employee=531 person=431 mappingFormid=soecs_cadreprobation dialogpagenumber=soecs_cadreprobation", "show");
        // The detail grid and the card both show the decided result's own name.
        assertTrue(out.contains("value: regluaresult[0] = Failed\n"));
        assertTrue(out.contains(": regluarresult：Failed\n"));
    }

    @Test
    void delayMovesTheExpectedDateAndTheNextDecisionOffersNoReturnToProbation() {
        // A delay to 2027-03-31 is saved. The next decision on the same bill then chooses the
        // on-time result.
        String out = run(DATA, "user 1", "open soebs_cadreprobationlist", "select 2", "do enterresult", "set conversionresult 2007320498182033408",
                "set extension 2027-03-31", "do btnok", "do close", "answer Yes", "do enterresult", "set conversionresult 2007319616245731328", "do btnok");
        // The extension field appears with a minimum date.
        assertTrue(out.contains("shown: extension\nmin date: extension = 2027-02-01"));
        // The second decision reads the moved expected date and no longer offers the return to
        // probation.
        assertTrue(out.contains("value: preconversiondate = 2027-03-31\nvalue: person = Zhang San\ncombo items: conversionresult [2007319616245731328(Regular on time), "
                + "2007320498182033408(Delayed), 2007319867635535872(Not regular)]"));
        // The bill's trueprobation date moves to the delayed date.
        assertEquals("2027-03-31", new java.text.SimpleDateFormat("yyyy-MM-dd").format(Store.find("soebs_cadreprobation", 2).getDate("trueprobation")));
    }

    @Test
    void decisionRefusedWithoutRightAndForALicensedCadre() {
        // User 2 lacks the right. After switching to user 1, the licence check refuses instead.
        String out = run(DATA, "user 2", "open soebs_cadreprobationlist", "select 4", "do enterresult", "do btnok", "user 1", "do btnok");
        assertTrue(out.contains("error: 无权限执行该操作。\noperation btnok cancelled"));
        assertTrue(out.contains("error: 录入转正结果：未找到许可项“358CTM781OMD”的有效许可"));
        // Neither refusal changes the status, and only one log row is written.
        assertEquals("A", Store.find("soebs_cadreprobation", 4).getString("bussinessstatus"));
        assertEquals(1, Store.query("bos_log").size());
    }

    @Test
    void attachmentPageFillsBothPanelsAlsoFromASnapshotWithoutStandardFiles() {
        // The first page reads the attachments of record 5001. The second is a snapshot that takes
        // registration attachment 9003 from filesnapdata.
        String out = run(DATA, "open soebs_probationattach pkid=\"5001\" formid=soecs_cadreprobation", "open soebs_probationattach pkid=\"5002\" "
                + "formid=soecs_cadreprobation issnap=true filesnapdata={\"soecs_cadreprobation\":[{\"entityFid\":5002,\"entityFBoid\":5002,\"attachmentRegIds\":\"9003\"}]}");
        assertTrue(out.contains("client: attachmentpanelap_std.v = [{attPkId=9001, uid=rc-upload-1-1, name=report.pdf, url=/attachment/5001/report.pdf, relativeUrl=/attachment/5001/report.pdf}]\n"
                + "client: attachmentpanelap_reg.v = [{attPkId=9002"));
        // The snapshot page ends with its registration panel.
        assertTrue(out.endsWith("client: attachmentpanelap_reg.v = [{attPkId=9003, uid=rc-upload-1-3, name=approval.pdf, url=/attachment/5002/approval.pdf, relativeUrl=/attachment/5002/approval.pdf}]\n"));
    }

    @Test
    void cardDrawsCurrentDecisionsOfTheEmployeeAndItsDialogLoadsAndCollectsUploads() {
        // The card is opened twice: first without an employee, then with employee 201.
        String card = "open soebs_card_cadreprobation person=101 mappingFormid=soecs_cadreprobation dialogpagenumber=soecs_cadreprobation";
        String out = run(DATA, card, "show", "close", card + " employee=201", "show", "click shamview_5001",
                "upload attachmentpanelap_std {\"uid\":\"n1\",\"name\":\"extra.pdf\",\"url\":\"tempfile/extra.pdf\"}", "show");
        // Without an employee, the card draws nothing and its cache stays empty.
        assertTrue(out.contains("cache: {}\n> close"), "no employee, no cards");
        assertTrue(out.contains("  panel card_5001\n    label time_5001: 2026-01-05\n    label occupyposition_5001: occupyposition：Head OfficeFinanceDeputy Head(Middle)"));
        // Only card 5001 is drawn for the employee; the neighbouring decisions 5000 and 5002 are
        // left out.
        assertTrue(out.contains("label attachmentpanelap_reg_5001_0: decision.pdf") && !out.contains("card_5000") && !out.contains("card_5002"));
        assertTrue(out.contains("opened soecs_cadreprobation [Modal, VIEW]") && out.contains("value: regluarresult = 2007320498182033408(Delayed)"));
        // The uploaded file is added to the std list sent back with the registration files, and
        // the change flag is set to 1.
        assertTrue(out.contains("{\"uid\":\"n1\",\"name\":\"extra.pdf\",\"url\":\"tempfile/extra.pdf\"}], attachmentpanelap_reg=[{\"attPkId\":9002") && out.contains("isAttachChanged=1}"));
    }
}
