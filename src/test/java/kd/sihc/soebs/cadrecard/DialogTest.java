/*
 * Exercises the service-length page and the edit dialogs that a card opens. Each test loads the
 * card fixture, opens one form with its params, sets fields, clicks save or cancel, and reads the
 * transcript. Most date rules show a tip as soon as the field is set, and the save click after it
 * prints nothing. The professional-title dialog is the exception: it tips on save. New records
 * saved in these runs get id 100005, and files uploaded on them are logged after the save under
 * that id.
 */
package kd.sihc.soebs.cadrecard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.ConsoleTestBase;

/** The service-length page and the edit dialogs, opened with the params a card passes them. */
class DialogTest extends ConsoleTestBase {

    /**
     * Returns the open output followed by the output of all follow-up commands. Unlike the card
     * helper it does not append "show", so the layout is printed only when a test asks for it.
     */
    private String opened(String open, String... more) {
        run("data src/test/resources/cadrecard/cards.json");
        return run("open " + open) + run(more);
    }

    @Test
    void serviceLengthChecksSavesAndCancels() {
        // The save with -30 is refused and the save with -1.5 goes through, which "store" then
        // dumps. The next edit is cancelled and discarded with Yes, and the final close is itself
        // cancelled.
        String out = opened("soebs_perserlen employee=1001", "click edit", "set hrpi_perserlen-adjustworktime -30", "click btnsave",
                "set hrpi_perserlen-adjustworktime -1.5", "click btnsave", "store hrpi_perserlen",
                "click edit", "set hrpi_perserlen-adjustworkage 1", "click btncancel", "answer Yes", "close");
        assertTrue(out.contains("value: hrpi_perserlen-joinworktime = 2010-07-01\n"));
        // Only the prefix is matched, so the date set as the upper bound is not pinned by the
        // test.
        assertTrue(out.contains("max date: hrpi_perserlen-joinworktime = "));
        assertTrue(out.contains("> click btnsave\nerror: 调整年限不能超出当前实际年限。\n"));
        assertTrue(out.contains("saved hrpi_perserlen [621]\nstatus: VIEW\noperation refresh"));
        assertTrue(out.contains("hrpi_perserlen {id=621, employee=1001, joinworktime=2010-07-01, firstjoincomdate=2015-07-01, adjustworktime=-1.5,"));
        assertTrue(out.contains("confirm: 数据已修改，是否放弃修改？ [YesNo, cancelchanged]"));
        // Discarding the edit resets the adjusted age to 0 and returns the page to VIEW before the
        // close is tried.
        assertTrue(out.contains("value: hrpi_perserlen-adjustworkage = 0\nstatus: VIEW\n> close\nclose cancelled: soebs_perserlen\n"));
    }

    @Test
    void professionalTitleChecksDatesAndAddsWithAttachment() {
        // Edits record 641 with a future award time, which the save refuses. It then opens a
        // second form in ADDNEW for employee 1001, uploads a file and saves that one.
        String out = opened("hrpi_perprotitle status=EDIT pkid=641 cus_status=cus_edit", "set awardtime 2099-01-01", "click btnsave",
                "open hrpi_perprotitle status=ADDNEW employee=1001 cus_status=cus_addnew", "set awardtime 2023-01-01",
                "upload attachmentpanelap_std {\"uid\":\"n2\",\"name\":\"职称证.pdf\"}", "click btnsave");
        assertTrue(out.contains("> click btnsave\ntip: 授予日期应早于当前日期。\n> open"));
        // The upload is logged after the save under the new id, and only then does the dialog
        // close.
        assertTrue(out.contains("saved hrpi_perprotitle [100005]\nattachment uploaded: hrpi_perprotitle 100005 attachmentpanelap_std 职称证.pdf\n"
                + "closed hrpi_perprotitle\n"));
    }

    @Test
    void materialReportAddedFromItsCard() {
        String out = opened("soebs_card_permatrepver employee=1001 dialogpagenumber=soecs_permatrepver", "click shamadd", "show",
                "set verificationdate 2025-01-01", "click btnsave", "show");
        // The add button opens a modal in ADDNEW that carries the card's dialogpagenumber and
        // employee plus cus_addnew.
        assertTrue(out.contains("opened soecs_permatrepver [Modal, ADDNEW] {\"dialogpagenumber\":\"soecs_permatrepver\",\"employee\":1001,"
                + "\"cus_status\":\"cus_addnew\"}"));
        assertTrue(out.contains("panel container (column, wrap false, stretch)"));
        assertTrue(out.contains("saved soecs_permatrepver [100005]\nclosed soecs_permatrepver\n"));
        // After the modal saves, the card redraws with the new record's verification date.
        assertTrue(out.contains("    label verificationdate_100005: verificationdate：2025-01-01\n"));
    }

    @Test
    void inquiryEditedFromItsCardWithAttachments() {
        // "f7 processingtype" prints the params and filters the lookup would use. The upload adds
        // file n1 and the remove drops the existing file u1 before saving.
        String out = opened("soebs_card_reminqadm employee=1001 dialogpagenumber=soecs_reminqadm", "click shamedit_501", "f7 processingtype",
                "set impactperiod 3", "upload attachmentpanelap_std {\"uid\":\"n1\",\"name\":\"补充材料.pdf\"}",
                "remove attachmentpanelap_std u1", "click btnsave", "show");
        // On open, impactperiod is first set to 0 and later to null, with otherins and createtime
        // filled in between.
        assertTrue(out.contains("value: impactperiod = 0\nvalue: otherins = 无\nvalue: createtime = 2023-05-02\nvalue: impactperiod = null\n"));
        assertTrue(out.contains("f7 processingtype: params {}, filters [number in [1010_S, 1020_S, 1030_S]]"));
        // On save, the removed file is deleted before the new file is uploaded, and the dialog
        // closes last.
        assertTrue(out.contains("saved soecs_reminqadm [501]\nattachment removed: soecs_reminqadm 501 谈话记录.pdf\n"
                + "attachment uploaded: soecs_reminqadm 501 attachmentpanelap_std 补充材料.pdf\nclosed soecs_reminqadm\n"));
        assertTrue(out.contains("    label impactperiod_501: impactperiod：3\n    label otherins_501: otherins：无\n"
                + "    label attachmentpanelap_std_501_0: 补充材料.pdf\n"));
    }

    @Test
    void orgProcessingAlwaysOfType1040() {
        // The record is opened in VIEW, so the save click prints nothing after its echo.
        String out = opened("soecs_orgprocessing status=VIEW pkid=522 cus_status=cus_view", "f7 processingtype", "click btnsave");
        assertTrue(out.contains("value: impactperiod = null\nvalue: processingtype = 1040(组织处理)\n"));
        assertTrue(out.endsWith("filters [number in [1040_S]]\n> click btnsave\n"), "not saved in view");
    }

    @Test
    void previousWorkEndsAfterItStarts() {
        // An end date before the start raises the tip when it is set, and the save after it prints
        // nothing. A later end date is then saved normally.
        String out = opened("hrpi_preworkexp status=EDIT pkid=661 cus_status=cus_edit", "set enddate 2001-01-01", "click btnsave",
                "set enddate 2010-07-01", "click btnsave");
        assertTrue(out.contains("tip: 开始日期应早于结束日期。\n> click btnsave\n> set enddate"), "no second tip, not saved");
        assertTrue(out.contains("saved hrpi_preworkexp [661]\nclosed hrpi_preworkexp\n"));
    }

    @Test
    void occupationalQualificationSavedAndClosed() {
        String out = opened("hrpi_perocpqual status=EDIT pkid=681 cus_status=cus_edit", "set isnofixedterm false", "set gettime 2015-01-01",
                "click btnsave", "set gettime 2016-06-01", "click btnsave");
        // isnofixedterm opens as true with expirationdate disabled; setting it to false enables
        // the field.
        assertTrue(out.contains("value: isnofixedterm = true\ndisabled: expirationdate\n"));
        assertTrue(out.contains("enabled: expirationdate\n"));
        // A get time before the appointment date tips on set, and the following save prints
        // nothing until the date is moved later.
        assertTrue(out.contains("tip: 证书获得日期应晚于聘任或注册日期。\n> click btnsave\n> set gettime"));
        assertTrue(out.contains("saved hrpi_perocpqual [681]\nclosed hrpi_perocpqual\n"));
    }

    @Test
    void practiceQualificationDatesInOrder() {
        String out = opened("hrpi_perpractqual status=ADDNEW cus_status=cus_addnew employee=1001", "set registratedate 2020-01-01",
                "set enddate 2019-01-01", "click btnsave", "set enddate 2029-01-01",
                "upload attachmentpanelap_std {\"uid\":\"n3\",\"name\":\"执业资格证.pdf\"}", "click btnsave", "store hrpi_perpractqual");
        // registratedate gets an upper bound when the dialog opens in ADDNEW.
        assertTrue(out.contains("max date: registratedate = "));
        assertTrue(out.contains("tip: 聘任或注册日期应早于聘任终止日期。\n> click btnsave\n> set enddate"));
        assertTrue(out.contains("saved hrpi_perpractqual [100005]\nattachment uploaded: hrpi_perpractqual 100005 attachmentpanelap_std 执业资格证.pdf\n"
                + "closed hrpi_perpractqual\n"), "a file uploaded on a new record is kept");
        // The store dump shows the saved record holding both dates, the employee param and the new
        // id.
        assertTrue(out.contains("{registratedate=2020-01-01, enddate=2029-01-01, employee=1001, id=100005}"));
    }

    @Test
    void rewardDateNotInFuture() {
        // The future reward date tips on set and its save prints nothing, so the dump holds only
        // the 2021 value.
        String out = opened("hrpi_perrprecord status=EDIT pkid=711 cus_status=cus_edit", "set rewarddate 2099-01-01", "click btnsave",
                "set rewarddate 2021-01-01", "click btnsave", "store hrpi_perrprecord");
        assertTrue(out.contains("tip: 奖惩日期应早于当前日期。\n> click btnsave\n> set rewarddate"));
        assertFalse(out.contains("rewarddate=2099"));
        assertTrue(out.contains("hrpi_perrprecord {id=711, employee=1001, person=2001, rewardname=先进工作者, rewarddate=2021-01-01}"));
    }
}
