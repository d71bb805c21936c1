/*
 * Console tests of adding a backup cadre with its embedded period card, and of the standalone
 * period card. Each test runs the shared BakCadreListTest fixture as user 1 or user 2 and asserts
 * on the printed transcript. The checks cover picker filters, values the form fills in, tips that
 * cancel operations, the operations called on soebs_bakcadrefile and soecs_bakcadreperiod, and
 * attachment handling.
 */
package kd.sihc.soebs.bakcadre;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.ConsoleTestBase;

/** Adding one backup cadre with its embedded period card, and the period card of a file. */
class BakCadrePeriodTest extends ConsoleTestBase {

    /**
     * One string with embedded newlines; because run joins its arguments with newlines, it expands
     * to three commands: open the list, start a new card and set employee 601.
     */
    private static final String NEW_CARD = "open soebs_bakcadrefilelist\ndo new\nset employee 601";

    @Test
    void addingPicksPermittedEmployeesRefusesASecondFileAndSavesWithTheCardData() {
        // Employee 602 is set first and refused for already having an effective file; then 601 is
        // set and the card is filled before savebak.
        String out = run(BakCadreListTest.DATA, "user 1", "open soebs_bakcadrefilelist", "do new", "f7 employee", "set employee 602",
                "set employee 601", "set idensubject S", "set researchconclusion 1", "set attachmentpanelap [{\"name\":\"a.pdf\"}]",
                "top soebs_bakcadrefile", "do savebak");
        // The employee picker is restricted to the ids this user may pick, 601 and 602.
        assertTrue(out.contains("f7 employee: params {}, filters [id in [601, 602]]"));
        // The refusal clears employee and org and swaps the header and backup panels for the
        // no-data panel.
        assertTrue(out.contains("value: employee = null\nshown: flex_nodata\nhidden: flex_head\nhidden: flex_backinfo\nvalue: org = null\nerror: 已存在“生效中”后备干部档案。"));
        assertTrue(out.contains("opened soebs_addbakcadreperi_inf [InContainer, ADDNEW] {\"source\":\"soebs_bakcadrefile\"}\nhidden: unitout\nhidden: toolbarap"));
        assertTrue(out.contains("value: company = 21(C1)\nvalue: adminorg = 31(D1)\nvalue: position = 91(POS1)\nvalue: job = 92(JOB1)"));
        assertTrue(out.contains("value: org = 11(HR1)"));
        // Saving runs savecheck on the file and then checksave on the period card before any
        // values are set.
        assertTrue(out.contains("operation savecheck on soebs_bakcadrefile [] {}\noperation checksave on soecs_bakcadreperiod [] {}\nvalue: idensubject = S"));
        // The savebak parameters carry the new file id 100011, the child entity and the attachment
        // data; the child entity is matched only by its printed prefix.
        assertTrue(out.contains("operation savebak on soebs_bakcadrefile [] {backFileId=100011, childEntity=rO0ABXNyACZrZC5ib3Mu…, attachmentData={"));
        assertTrue(out.contains("\"attachmentpanelap\":[{\"name\":\"a.pdf\"}]"));
        assertTrue(out.contains("closed soebs_bakcadrefile\nlist soebs_bakcadrefilelist: 1 rows"));
        assertTrue(out.endsWith("success: 保存成功。\n"));
    }

    @Test
    void employeePickerTipsWhenNoPermittedOrgHasPeople() {
        // User 2 has no permitted org with people, so the picker shows a tip and is cancelled.
        String out = run(BakCadreListTest.DATA, "user 2", "open soebs_bakcadrefile", "f7 employee");
        assertTrue(out.endsWith("tip: 当前人事管理组织下无人员，请先添加人员。\nf7 employee cancelled\n"));
    }

    @Test
    void cardChecksRequiredSectionsAndTheMemberLimit() {
        // Builds [1,2,...,201]: 201 member ids, one above the 200-member limit asserted below.
        StringBuilder members = new StringBuilder("[1");
        for (int i = 2; i <= 201; i++) {
            members.append(',').append(i);
        }
        // The steps are: checksave on an empty card; fill the required sections; switch bakexamine
        // on and researchmeet on then off; checksave without the meeting date and conclusion;
        // switch bakexamine off and add 201 members; finally, as user 2 with no members, check
        // again and be refused by permission.
        String out = run(BakCadreListTest.DATA, "user 1", NEW_CARD, "do checksave", "set idensubject S", "set researchconclusion 1",
                "set bakexamine true", "set researchmeet true", "set researchmeet false", "do checksave", "set bakexamine false",
                "set groupmember " + members + "]", "do checksave", "user 2", "set groupmember []", "do checksave");
        assertTrue(out.contains("tip: 请按要求填写“呈报主题”、“调研报告”的“调研结论”。\noperation checksave cancelled"));
        assertTrue(out.contains("value: remeetconclusion = null\nvalue: remeetillustrate = null"), "switching a section off clears it");
        assertTrue(out.contains("tip: 请按要求填写“党委会审核”的“会议日期”、“党委会审核”的“会议结论”。"));
        assertTrue(out.contains("tip: 最多支持200人。\noperation checksave cancelled"));
        assertTrue(out.endsWith("error: 无权限执行该操作。\noperation checksave cancelled\n"));
    }

    @Test
    void recommendationAndTrainingRowsGoThroughTheirDialogs() {
        // A dialog close with key_event_entry_row -1 appends a row, and one with a row index edits
        // that row; the first train_edit runs before any row is picked.
        String out = run(BakCadreListTest.DATA, "user 1", NEW_CARD, "do train_add",
                "close {\"key_event_entry_row\":-1,\"trainData\":{\"traintarget\":51,\"trainresult\":\"1\"}}",
                "do train_edit", "pick traininfo 0", "do train_edit", "close {\"key_event_entry_row\":0,\"trainData\":{\"traintarget\":53}}",
                "do recom_add", "close {\"key_event_entry_row\":-1,\"recomeva\":\"A\",\"recomorgtype\":\"0\",\"recomData\":{\"recomdate\":\"2026-01-05\"}}",
                "pick recominfo 0", "do recom_delete", "answer Yes");
        assertTrue(out.contains("opened soebs_traininfo_dg [Modal, ADDNEW] {\"key_event_entry_row\":-1}"));
        assertTrue(out.contains("row added: traininfo[0]\nvalue: traintarget[0] = 51"));
        assertTrue(out.contains("operation train_edit on soecs_bakcadreperiod [] {}\ntip: 请选择要执行的数据。"));
        assertTrue(out.contains("opened soebs_traininfo_dg [Modal, EDIT] {\"traintarget\":51,\"trainresult\":\"1\",\"key_event_entry_row\":0}"));
        assertTrue(out.contains("value: traintarget[0] = 53"));
        // Adding a recommendation hides the empty label and shows the recommend panel.
        assertTrue(out.contains("value: recomdate[0] = 2026-01-05\nhidden: labelap\nshown: recommend"));
        assertTrue(out.endsWith("confirm: 删除后将无法恢复，是否继续操作？ [OKCancel, recom_delete]\n> answer Yes\nrows deleted: recominfo [0]\n"));
    }

    @Test
    void periodCardSavesTheCurrentVersionWithItsAttachmentsAndRefusesAnOldOne() {
        // Record 2001 is opened for edit, its talk attachments are emptied and it is saved, and
        // store prints the bos_attachment rows. Record 2000 is refused on save with the
        // data-changed tip. Record 2002 opens in VIEW and comes from source 3.
        String out = run(BakCadreListTest.DATA, "user 1",
                "open soebs_addbakcadreperi_det status=EDIT id=2001 SIHC_BAKCADREPEROID=base64:soecs_bakcadreperiod:2001",
                "set talkattachment []", "do save", "store bos_attachment",
                "open soebs_addbakcadreperi_det status=EDIT id=2000 SIHC_BAKCADREPEROID=base64:soecs_bakcadreperiod:2000", "do save",
                "open soebs_addbakcadreperi_det status=VIEW SIHC_BAKCADREPEROID=base64:soecs_bakcadreperiod:2002");
        assertTrue(out.contains("attachment shown: attachmentpanelap 报告.pdf\nattachment shown: talkattachment 谈话.docx"));
        assertTrue(out.contains("saved soecs_bakcadreperiod [2001]\nattachment uploaded: soecs_bakcadreperiod 2001 attachmentpanelap 报告.pdf\nreloaded soecs_bakcadreperiod 2001\n"
                + "opened soebs_addbakcadreperi_det [MainNewTabPage, EDIT]"));
        assertTrue(out.contains("> store bos_attachment\nbos_attachment {billtype=soecs_bakcadreperiod, billpkid=2001, panel=attachmentpanelap, name=报告.pdf, url=report.pdf, uid=u1, id=100011}\n> open"));
        assertTrue(out.contains("tip: 数据已发生变化，请重新操作。\noperation save cancelled"));
        assertTrue(out.contains("disabled: attachmentpanelap\nhidden: btn_add_recom"), "a file from source 3 is read-only");
        // No command in the whole sequence may end in an exception.
        assertFalse(out.contains("exception"));
    }
}
