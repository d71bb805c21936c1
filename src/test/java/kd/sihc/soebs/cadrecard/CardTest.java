/*
 * Drives the cadre file cards through the console host and checks the text it prints. Each test
 * loads the card fixture and opens one card with the params a tab would pass. It can then click,
 * answer confirms or dump a store table. The open helper returns the layout printed by "show"
 * followed by the output of any extra commands. Because of this, indexOf comparisons check the
 * order the cards were drawn in. Label lines are matched exactly, including the indentation that
 * nests each label under its card panel.
 */
package kd.sihc.soebs.cadrecard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.ConsoleTestBase;

/** The cadre file cards, opened as the file page opens them, with the tab's params. */
class CardTest extends ConsoleTestBase {

    /**
     * Reloads the fixture on every call, so a test that opens twice starts each open from the same
     * JSON data. With no extra commands it returns only the open and show output. Otherwise it
     * appends what run(more) printed, so follow-up lines always come after the drawn layout.
     */
    private String open(String card, String params, String... more) {
        run("data src/test/resources/cadrecard/cards.json");
        String out = run("open " + card + " " + params, "show");
        return more.length == 0 ? out : out + run(more);
    }

    @Test
    void laborRecordsOpenTheirContract() {
        // Clicks contract 402, closes the page that click opened, then clicks contract 401. That
        // last click prints an error rather than opening a page, which is why the check below uses
        // endsWith on the whole transcript.
        String out = open("soebs_card_laborrelrecord", "employee=1001 person=2001", "click shamview_contract_402", "close",
                "click shamview_contract_401");
        assertTrue(out.contains("  panel card_402\n    label time_402: 2020-01-01 ~ 2099-12-31\n    label org_402: 乙公司\n"));
        assertTrue(out.indexOf("card_402") < out.indexOf("card_401") && !out.contains("card_403"), "current versions, latest first");
        assertTrue(out.contains("    label shamview_contract_401: 查看合同\n"));
        // The contract for 402 opens in a new main tab in VIEW with pk 451 and an empty custom
        // param map.
        assertTrue(out.contains("opened hlcm_contractfileemp [MainNewTabPage, VIEW, pk=451] {}"));
        assertTrue(out.endsWith("error: 该人员未查询到合同信息。\n"), "no labour contract or agreement under org 801");
        assertFalse(open("soebs_card_laborrelrecord", "person=2001").contains("drawn:"), "no employee: nothing drawn");
    }

    @Test
    void helpBuildDeletesRowWithItsAttachments() {
        // Confirms the delete with Yes and then dumps bos_attachment, so the attachment removal is
        // printed next to the row deletion.
        String out = open("soebs_card_helpbuildinfo", "employee=1001", "click shamdel_421", "answer Yes", "store bos_attachment");
        assertTrue(out.contains("    label description_422: description：对口支援 (width 96%)\n"));
        assertTrue(out.contains("    label attachmentpanelap_std_421_0: 援建总结.docx\n"));
        // The row deletion is logged directly before the removal of its attachment.
        assertTrue(out.contains("deleted hrpi_helpbuildinfo [421]\nattachment removed: hrpi_helpbuildinfo 421 援建总结.docx\n"));
    }

    @Test
    void inquiryCardDrawsRowsNewestFirstAndDeletesAfterConfirm() {
        String out = open("soebs_card_reminqadm", "employee=1001 dialogpagenumber=soecs_reminqadm");
        // Row 502 has no processing type, so its label shows a dash.
        assertTrue(out.contains("  panel card_502\n    label processingtype_502: -\n"), "no processing type shows -");
        assertTrue(out.contains("    label impactperiod_501: impactperiod：-\n    label otherins_501: otherins：无\n"
                + "    label attachmentpanelap_std_501_0: 谈话记录.pdf\n    label shamedit_501: 编辑\n    label shamdel_501: 删除\n"));
        assertTrue(out.indexOf("card_502") < out.indexOf("card_501"), "latest processing date first");
        assertFalse(out.contains("card_503"), "another employee's row");
        // Keeps working on the page left open by open, so the click targets card 501 drawn above;
        // the final "show" redraws the card list so the deleted card can be checked as gone.
        out = run("click shamdel_501", "answer Yes", "show");
        // The delete path has a fixed order: confirm prompt, echoed answer, lock on the record,
        // deletion, then lock release. Any change to that order breaks this exact match.
        assertTrue(out.contains("confirm: 确认删除该条记录？ [YesNo, carddel]\n> answer Yes\nlocked: soecs_reminqadm 501 delete\n"
                + "deleted soecs_reminqadm [501]\nreleased: soecs_reminqadm 501 delete\n"));
        assertFalse(out.contains("card_501"));
    }

    @Test
    void orgProcessingWithoutDateComesLast() {
        String out = open("soebs_card_orgprocessing", "employee=1001");
        // Row 521 has a processing date and is drawn before 522, which has none.
        assertTrue(out.indexOf("card_521") < out.indexOf("card_522"));
        // Row 521's impact period is shown as 12, while 522's missing period shows a dash.
        assertTrue(out.contains("    label impactperiod_521: impactperiod：12\n") && out.contains("    label impactperiod_522: impactperiod：-\n"));
    }

    @Test
    void materialReportsShowDashForMissingCheckType() {
        String out = open("soebs_card_permatrepver", "employee=1001");
        assertTrue(out.contains("  panel card_542\n    label spotchecktype_542: -\n"));
        // Card 542 has no spot-check type and is drawn ahead of card 541's labelled type.
        assertTrue(out.indexOf("card_542") < out.indexOf("label spotchecktype_541: 重点抽查"));
    }

    @Test
    void credentialsMainFirstAndNotDeleted() {
        // Both deletions are confirmed. Credential 561 is the main one and is refused while its
        // lock is held, and 563 is removed.
        String out = open("soebs_card_percre", "person=2001", "click shamdel_561", "answer Yes", "click shamdel_563", "answer Yes");
        assertTrue(out.contains("  panel card_561\n    label credentialstype_561: 居民身份证\n    label ismajor_561: 主证件\n"));
        assertFalse(out.contains("ismajor_56" + "2") || out.contains("reverseimage_561"), "no tag on other credentials, no blank image");
        assertTrue(out.contains("    label attachmentpanelap_std_562_0: 护照扫描.pdf\n") && out.contains("    label reverseimage_563: /img/back563.png\n"));
        // The lock is taken and released even when the delete is refused, so the error sits
        // between the two lock lines.
        assertTrue(out.contains("locked: hrpi_percre 561 delete\nerror: 主证件不可删除。\nreleased: hrpi_percre 561 delete\n"));
        assertTrue(out.contains("deleted hrpi_percre [563]"));
    }

    @Test
    void rotationShowsTextOnlyWithoutBaseData() {
        String out = open("soebs_card_rotationinfo", "employee=1001");
        assertTrue(out.contains("    label rotdep_581: 办公室\n    label rotcomp_581: 甲公司\n    label position_581: 主任\n    label rottype_581:"));
        assertTrue(out.contains("    label rotdeptext_582: 外部单位\n    label rotcomptext_582: 丙公司\n    label positiontext_582: 顾问\n"));
        assertTrue(out.contains("    label description_581: description：轮岗一年 (width 72%)\n"));
    }

    @Test
    void backupRecordsAreViewOnly() {
        // Clicking edit on a backup record opens it as a view-only modal.
        String out = open("soebs_card_bacrecord", "person=2001 dialogpagenumber=soecs_bacrecord", "click shamedit_602");
        assertFalse(out.contains("shamadd") || out.contains("shamdel_"));
        assertTrue(out.contains("    label operatetime_602: operatetime：2023-02-01\n    label shamedit_602: 查看\n"), "type 2: no exit type");
        assertTrue(out.contains("    label appsituation_601: appsituation：已任用\n"));
        // The card's own params, person and dialogpagenumber, are passed on to the modal, together
        // with cus_view and the clicked record's pkid.
        assertTrue(out.contains("opened soecs_bacrecord [Modal, VIEW] {\"person\":2001,\"dialogpagenumber\":\"soecs_bacrecord\",\"cus_status\":\"cus_view\",\"pkid\":602}"));
    }
}
