/*
 * Covers three cadre dialogs through the console: the quit-type list and its form, the quit dialog
 * for cadre files, and the export of the person-org-position list. Each test checks the transcript
 * that its script prints.
 */
package kd.sihc.soebs.cadre;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The quit-type list, the file quit dialog and the person-org-position export. */
class CadreDialogsTest extends CadreTestBase {

    /**
     * Both types share number 01, so the tie is broken by creation time, newest first. Opening pk
     * 7 prints ADDNEW status together with the pk.
     */
    @Test
    void cf12QuitTypesListByNumberThenNewestFirst() {
        String out = cf("open soebs_quittypelist", "close", "open soebs_quittype pk=7");
        assertTrue(out.contains("hidden: cardview\nlist soebs_quittypelist: 2 rows\n  row 7: number=01 name=Q7 createtime=2024-02-01\n"
                + "  row 8: number=01 name=Q8"));
        assertTrue(out.endsWith("opened soebs_quittype [MainNewTabPage, ADDNEW, pk=7] {}\n"));
    }

    @Test
    void cf20QuitPrefillsEndedRelationsOnTheirOwnRowAndAsksForTheRest() {
        // Files 1 and 2 are quit together. OK is tried before the type and reason are set. The end
        // date is set on row 0 and cleared on row 1, then OK is confirmed.
        String out = cf("open soebs_cadrefilequit cadreFileId=[1,2]", "show", "do ok", "set quittype 7", "set quitreason r",
                "click labelap", "set enddate 2025-01-01 0", "set enddate null 1", "do ok", "answer Yes");
        // Row 1 already has an ended relation, so its end date is prefilled and locked. Row 0
        // stays open.
        assertTrue(out.contains("enabled: enddate[0]\ndisabled: enddate[1]\n"));
        assertTrue(out.contains("data: {entryentity=[{cadrefile=1, enddate=null}, {cadrefile=2, enddate=2024-06-30}]}"));
        assertTrue(out.contains("> do ok\ntip: 请填写结束日期。\noperation ok cancelled"), "file 1's employee is still a cadre");
        // Only file 1 carries the end date that was entered; file 2's entry has only type and
        // reason.
        assertTrue(out.contains("operation doquit on soebs_cadrefile [1, 2] {quitInfoMap={1:{\"quittype\":7,\"quitreason\":\"r\","
                + "\"enddate\":\"2025-01-01\"},2:{\"quittype\":7,\"quitreason\":\"r\"}}"), "file 2's employee is no cadre now");
        assertTrue(out.endsWith("closed soebs_cadrefilequit\n"));
    }

    @Test
    void cf22ExportRewritesKeysAndCaptionsAndBlanksTheCadreColumn() {
        String out = cf("open soebs_empposorgrellist", "do exportlist");
        // Row 2 holds the field keys and row 3 the captions. The iscadre column is written empty
        // in every data row.
        assertTrue(out.contains("  xlsx row 2: [person, personna, empposrel, cadrecat, cadrecata, iscadre]\n"
                + "  xlsx row 3: [人员.编码, 人员.名称, 员工任职.业务编码, cadretype.number, cadretype.name, iscadre]\n"
                + "  xlsx row 4: [P1, A, E1, C1, CT1, ]\n  xlsx row 5: [P2, B, E2, null, null, ]\n"));
    }
}
