/*
 * Checks the research-report sections on the researcher form and the pool-person form, plus the
 * cadre header card, by replaying console scripts and matching the transcript. Section switches
 * show their panels and make those fields required. A save that is missing any of them is
 * cancelled with every missing key named.
 */
package kd.sihc.soebs.bakcadre;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.ConsoleTestBase;

/** Research-report sections on the researcher and pool forms and the cadre header card. */
class BakReportHeadTest extends ConsoleTestBase {

    @Test
    void researchSectionsFollowTheirSwitchesAndAreRequiredOnSave() {
        // The research meet and talk switches are turned on and a save is tried. The talk switch
        // is then turned off, the meet fields and a person are filled, and the form is saved.
        // Finally record 1601 is edited with bakexamine turned on.
        String out = run(BakCadreListTest.DATA, "user 1", "open soebs_researchernew reportorg=41", "set researchmeet true",
                "set researchtalk true", "do save", "set researchtalk false", "set remeettime 2026-01-02", "set remeetconclusion 1",
                "do recom_add", "close", "set employee 601", "set empstatus {\"id\":1,\"name\":\"在职\"}", "set gender {\"id\":1,\"name\":\"男\"}", "do save",
                "open soebs_intopoolperson pk=1601 status=EDIT", "set bakexamine true", "do save");
        assertTrue(out.contains("hidden: researchmeetflex\nhidden: researchtalkflex\nhidden: personfilereviewflex"));
        assertTrue(out.contains("shown: researchmeetflex\nmust input: remeettime = true\nmust input: remeetconclusion = true"));
        // With both switches on, the save error names the two meet fields and talkopinion in form
        // order.
        assertTrue(out.contains("error: 请填写必录项：remeettime、remeetconclusion、talkopinion。\noperation save cancelled"));
        // Turning the talk switch off clears its opinion to null.
        assertTrue(out.contains("value: talkopinion = null"));
        assertTrue(out.contains("saved soebs_researchernew [100011]"));
        // The recommendation dialog gets key_event_entry_row -1, which marks a new row rather than
        // an edit.
        assertTrue(out.contains("opened soebs_recominfo_dg [Modal, ADDNEW] {\"reporgtype\":\"0\",\"reportorg\":41,\"key_event_entry_row\":-1,\"formresrarch\":\"formresrarch\"}"));
        // On the pool-person form the examine switch requires the meet time and conclusion.
        assertTrue(out.endsWith("error: 请填写必录项：meettime、meetconclusion。\noperation save cancelled\n"));
    }

    @Test
    void headerCardShowsTheEmployeeAndHidesWhatIsMissing() {
        // The card is loaded twice, first for file 1003 and then for file 1001.
        String out = run(BakCadreListTest.DATA, "open soebs_cadreheadinfo employeeStr=base64:soebs_bakcadrefile:1003",
                "open soebs_cadreheadinfo employeeStr=base64:soebs_bakcadrefile:1001");
        // The first file has full data, so every field is filled and service length shows one
        // decimal.
        assertTrue(out.contains("value: name = 张三\nvalue: number = P501\nvalue: servicelength = 司龄3.4年\nvalue: emprelstatus = 在职\n"
                + "value: servicetype = 全职\nvalue: gender = 男\nimage: userphoto = /img/501.png\nvalue: company = C1"));
        assertTrue(out.contains("hidden: workplaceflex"));
        // For the second file, fields that are missing hide their flex panel instead of showing
        // blank, except servicetype, which is set empty.
        assertTrue(out.contains("value: servicelength = 司龄12.0年\nhidden: emprelstatusflex\nhidden: postypeflex\nvalue: servicetype = \nhidden: genderflex"));
    }
}
