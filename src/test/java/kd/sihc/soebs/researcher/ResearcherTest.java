/*
 * Exercises the researcher forms on the researcher fixture. It covers the edit form and its
 * section switches, the view reopened after a save, the per-bill browser with its previous, next
 * and search controls, and the researcher list with its link columns. Each test issues its
 * commands through open, so the fixture is reloaded and the user signed in before any form opens.
 */
package kd.sihc.soebs.researcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.ConsoleTestBase;

/** Researcher edit, view, approval view, browser and lists. */
class ResearcherTest extends ConsoleTestBase {

    /**
     * Like the bill tests, the fixture and user commands are joined into one newline-separated
     * argument ahead of the form commands.
     */
    private String open(String user, String... lines) {
        return run("data src/test/resources/researcher/rs.json\nuser " + user, String.join("\n", lines));
    }

    @Test
    void editClearsUncheckedSectionsAndSaveReopensTheView() {
        // Switching off the application and survey sections clears their fields before the save.
        // Update from the view then reopens the edit form, which closes the view.
        String out = open("1", "open soebs_researchernew pk=501 status=EDIT", "set bakapply false", "set baksurvey false", "do save", "do update");
        // On opening, the survey switch is disabled and only the survey and application sections
        // are shown.
        assertTrue(out.contains("disabled: baksurvey\nshown: baksurveyflex\nshown: bakapplyflex\nhidden: baktraininfoflex\nhidden: bakrecominfoflex\nhidden: bakexamineflex"));
        // Unticking the application section empties its date and removes its attachment before
        // hiding the section.
        assertTrue(out.contains("value: appdate = null\nattachment removed: appattachment 申请书.pdf\nhidden: bakapplyflex"));
        assertTrue(out.contains("value: researchmeet = false") && out.contains("value: personfilereview = false") && out.contains("hidden: baksurveyflex"));
        // A successful save opens the view form with saveOp set to success, and the view shows the
        // save tip.
        assertTrue(out.contains("opened soebs_researcherview [MainNewTabPage, VIEW, pk=501] {\"saveOp\":\"success\"}\ntitle: 呈报人员-王一\nhidden: bar_saveandnew\nsuccess: 保存成功！"));
        assertTrue(out.contains("text: headseniority = 司龄5年") && out.contains("image: imageap = img/301.png"));
        assertTrue(out.contains("hidden: flex_appdate") && !out.contains("hidden: flex_researchconclusion"), "the view hides the emptied fields");
        assertTrue(out.contains("opened soebs_researchernew [MainNewTabPage, EDIT, pk=501] {}") && out.endsWith("closed soebs_researcherview\n"));
    }

    @Test
    void browserStepsThroughTheBillsResearchers() {
        // From the view of bill 403, row 1 opens the browser and previous is clicked once. A
        // search for E002 then fills the result rows, and row 0 of those is picked.
        String out = open("1", "open soebs_reportapprview pk=403 status=VIEW businessKey=\"403\"", "pick rserentity 1", "click rsername", "close",
                "click flex_pre", "close", "search searchap E002", "pick entryentity 0");
        assertTrue(out.contains("hidden: flex_idestartdate\nhidden: flex_reportdesc"), "the bill view hides empty fields");
        // The bill's researchers reach the browser as a JSON list of id, index, name and number,
        // escaped again inside the params JSON.
        assertTrue(out.contains("{\"researSearches\":\"[{\\\"id\\\":501,\\\"index\\\":0,\\\"name\\\":\\\"王一\\\",\\\"number\\\":\\\"E001\\\"},{\\\"id\\\":502,\\\"index\\\":1"));
        // Opening on row 1 disables next. After stepping back to row 0, previous is disabled and
        // next is enabled instead.
        assertTrue(out.contains("enabled: flex_pre\ndisabled: flex_next"));
        assertTrue(out.contains("value: reportapprbillno = RA-004\nvalue: idensubject = -"));
        assertTrue(out.contains("value: headseniority = null\n"), "no seniority, no 司龄null年");
        assertTrue(out.contains("disabled: flex_pre\nenabled: flex_next\nhidden: flex_ppflow\nimage: imageap = img/301.png\nvalue: headname = 王一"));
        assertTrue(out.contains("opened soebs_researcherviewappr [InContainer, VIEW, pk=501] {}\ntext: researchtype = 调研会议\nshown: tab_reportinfo\nactive tab: tabap = tab_baksurvey"));
        assertTrue(out.contains("rows cleared: entryentity\nhidden: label_nodata\nrow added: entryentity[0]\nvalue: text_name[0] = 王二\nvalue: text_number[0] = E002\nvalue: integerfield[0] = 1\n"));
        assertTrue(out.contains("value: headname = 王二"), "the row click loads the searched researcher");
    }

    @Test
    void listsFilterByPlanAndOpenTheirLinks() {
        // The first list is filtered to plan 601. The second, unfiltered list serves the link
        // clicks on row 501, and its last click under user 2 is refused.
        String out = open("1", "open soebs_researcherviewlist researcherPlanId=601", "open soebs_researcherviewlist", "select 501",
                "click attachmentcount", "close", "click fullname", "close", "click reportapprbillno", "close", "user 2", "click reportapprbillno");
        assertTrue(out.contains("list soebs_researcherviewlist: 1 rows\n  row 502:"));
        assertTrue(out.contains("row 501: fullname=王一 fullnumber=E001 reportapprbillno=RA-001 recomorgtexts=总部,研发部 attachmentcount=附件1"));
        assertTrue(out.contains("opened soebs_attachmentview [Modal, ADDNEW] {\"id\":501,\"paramType\":\"0\"}\nrow added: entryentity[0]\n"
                + "value: attachtype[0] = 调研会议附件\nvalue: attname[0] = 调研会议记录.docx\nvalue: attid[0] = 1003\n>"), "the count is what the viewer lists");
        // The name link passes resourceType surverplantaskdet, and with it the view's title is set
        // a second time.
        assertTrue(out.contains("{\"resourceType\":\"surverplantaskdet\"}\ntitle: 呈报人员-王一\nhidden: bar_saveandnew\ntitle: 调研人员-王一"));
        assertTrue(out.contains("opened soebs_reportappr [MainNewTabPage, EDIT, pk=401]"));
        assertTrue(out.endsWith("tip: 无后备呈报单的权限。\n"), "a draft bill opens for its creator only");
    }
}
