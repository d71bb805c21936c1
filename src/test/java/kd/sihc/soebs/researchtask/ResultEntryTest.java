/*
 * Drives the research-task result entry through console scripts and checks the printed trace by
 * substring. It covers the participant and added-researcher rows, the conclusion step with its
 * attachments and completion, and the read-only result view. Most tests begin with OPEN, so they
 * act on task 401's entry page as user 1. One test loads task 951 through data() and then opens
 * the view. Later commands in one run depend on the page state left by earlier ones.
 */
package kd.sihc.soebs.researchtask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.ConsoleTestBase;

/** Research result entry and the read-only result view. */
class ResultEntryTest extends ConsoleTestBase {

    /**
     * Loads task.json, logs in as user 1, opens the all-tasks list, selects task 401 and starts
     * its result entry.
     */
    private static final String OPEN = "data src/test/resources/researchtask/task.json\nuser 1\nopen soebs_researchtaskall\nselect 401\ndo entryresearchresult";

    @Test
    void participantsAndAddingAndDeletingResearchers() {
        // Adds employees 12 and 13 through the picker, then deletes added row 0. The delete first
        // stops at a confirmation, and only the Yes answer removes the row.
        String out = run(OPEN, "show", "do addperson", "select 12,13", "close", "pick addpersonentity 0", "do deleteentry", "answer Yes", "show");
        assertTrue(out.contains("inplanentity=[{inplanemployee=11, inplanresearcher=711, inplanempposorgrel=811, inplanifresearch=1"));
        assertTrue(out.contains("addpersonentity=[{addemployee=12, addcompany=41, adddepart=501,"));
        assertTrue(out.contains("value: remeetsubjcet = 财务部座谈") && out.contains("attachment shown: remeetattachment 会议记录.docx"));
        // Expects the picker list to hold a single row, employee 13.
        assertTrue(out.contains("opened hrcs_querylistf7 [Modal, ADDNEW] {\"nameKey\":\"person.name\",\"numberKey\":\"person.number\"}\n"
                + "list hrpi_empf7redlistvague: 1 rows\n  row 13:"), "only the org's employees the user's rights cover (not 14 in 503)");
        // Employee 12's added row keeps researcher record 712 and its position 72 after the new
        // rows are added.
        assertTrue(out.contains("{addemployee=12, addcompany=41, adddepart=501, addposition=72, addstdposition=null, addjob=null, addresearcher=712, addcreatetime=null}"),
                "a pending researcher keeps its record and the added rows stay aligned");
        // The first deleteentry is logged as cancelled while the confirmation is pending.
        assertTrue(out.contains("confirm: 删除后将无法恢复，是否继续操作？ [OKCancel, deleteentry]\noperation deleteentry cancelled"));
        assertTrue(out.contains("> answer Yes\nrows deleted: addpersonentity [0]"));
    }

    @Test
    void conclusionsSaveCopiesFilesAndCompletion() {
        // Sets all three conclusions to 0, then steps back and forward so the cached values are
        // reloaded. It then uploads a talk file, saves, removes meeting file u92 and completes.
        String out = run(OPEN, "do nextstep", "set reremeetconclusion 0 0", "set retalkopinion 0 0", "set rereviewopinion 0 0",
                "do prestep", "do nextstep", "show", "upload talkattachment examples/photo-4x4.png", "do saveresult", "remove remeetattachment u92", "do complete");
        // With every conclusion 0 the derived result is also 0.
        assertTrue(out.contains("value: rereviewopinion[0] = 0\nvalue: reresearchresult[0] = 0"), "all conclusions failing fail the result");
        assertTrue(out.contains("reportentity=[{reemployee=11, reempposorgrel=811,") && out.contains("reremeetconclusion=0, retalkopinion=0, rereviewopinion=0, reresearchresult=0"),
                "the cached conclusions come back after prestep");
        // Saving writes the uploaded talk file to researcher 711's record and copies the meeting
        // file to 712.
        assertTrue(out.contains("operation saveresult on soebs_entrysearchresult [] {}\nattachment uploaded: soebs_researchernew 711 talkattachment photo-4x4.png"));
        assertTrue(out.contains("attachment uploaded: soebs_researchernew 712 remeetattachment 会议记录.docx"));
        // Removing u92 deletes the file from both participants' records.
        assertTrue(out.contains("attachment removed: soebs_researchernew 711 会议记录.docx\nattachment removed: soebs_researchernew 712 会议记录.docx"),
                "a removed file leaves every participant");
        assertTrue(out.contains("operation complete on soebs_entrysearchresult [] {flag=allow, status=yes}\nsuccess: 完成结果录入成功。"));
        // Counts the bos_attachment rows of bill type soebs_researchernew left once the run ends.
        assertEquals(2, Store.query("bos_attachment", new QFilter("billtype", "=", "soebs_researchernew")).size());
    }

    @Test
    void aStoredResearcherAddedBackAfterPrestepKeepsItsRecord() {
        // Deletes stored row 0 (employee 12), goes to the next step and back, then adds employee
        // 12 again. The report row must reuse record 712 rather than get a new one.
        String out = run(OPEN, "pick addpersonentity 0", "do deleteentry", "answer Yes", "do nextstep", "do prestep",
                "do addperson", "select 12", "close", "do nextstep", "show");
        assertTrue(out.contains("{reemployee=12, reempposorgrel=812, recompany=41, redepartment=501,") && out.contains("redesc=null, reresearcher=712}]"));
    }

    @Test
    void aTaskWithoutTheTalkFormatLeavesTalkUnticked() {
        // Task 951 has research formats 0 and 2 only. It has one researcher, employee 13, who has
        // only a meeting conclusion.
        data("{'soebs_researchtask': [{'id': 951, 'adminorg': {'id': 501}, 'taskstatus': '0', 'researchformatid': '0,2'}],"
                + "'soebs_researchernew': [{'id': 9511, 'employee': {'id': 13}, 'researchtask': {'id': 951}, 'personsource': '0', 'ifresearch': '1',"
                + "'remeetconclusion': '0', 'createtime': '2026-03-09'}]}");
        String out = run("data src/test/resources/researchtask/task.json", "user 1", "open soebs_researchtaskall", "select 951", "do entryresearchresult",
                "do nextstep", "show", "close", "open soebs_researchresultview status=VIEW id=951 researcherTaskId=951");
        // Expects the review opinion and the result to be 1 while the meeting conclusion stays 0.
        assertTrue(out.contains("reportentity=[{reemployee=13, reempposorgrel=813, reremeetconclusion=0, rereviewopinion=1, reresearchresult=1,"));
        // The view shows the meeting and file-review panels and hides the talk panel.
        assertTrue(out.contains("shown: flexresearchmeet\nhidden: flexresearchtalk\nshown: flexpersonfilereview"));
    }

    @Test
    void resultViewShowsTheMethodsAndHidesEmptyFields() {
        // Opens the view of task 401 directly in VIEW status, with no user or list step.
        String out = run("data src/test/resources/researchtask/task.json", "open soebs_researchresultview status=VIEW id=401 researcherTaskId=401");
        assertTrue(out.contains("text: researchtype = 调研会议、调研谈话、个人档案审核"));
        // The view runs nextstep on opening, before it toggles the panels.
        assertTrue(out.contains("operation nextstep on soebs_researchresultview [] {}\nshown: flexresearchmeet"));
        // The empty location field is hidden, while the filled subject field stays visible.
        assertTrue(out.contains("hidden: flex_remeetlocation") && !out.contains("hidden: flex_remeetsubjcet"));
    }
}
