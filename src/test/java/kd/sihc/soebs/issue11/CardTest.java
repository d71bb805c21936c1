package kd.sihc.soebs.issue11;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.ConsoleTestBase;

/** The cadre file cards (CD1-CD9), opened as the file page opens them, with the tab's params. */
class CardTest extends ConsoleTestBase {

    private String open(String card, String params) {
        return run("data src/test/resources/issue11/cards.json", "open " + card + " " + params, "show");
    }

    @Test
    void inquiryCardDrawsRowsNewestFirstAndDeletesAfterConfirm() {
        String out = open("soebs_card_reminqadm", "employee=1001 dialogpagenumber=soecs_reminqadm");
        assertTrue(out.contains("  panel card_502\n    label processingtype_502: -\n"), "no processing type shows -");
        assertTrue(out.contains("    label impactperiod_501: impactperiod：-\n    label otherins_501: otherins：无\n"
                + "    label attachmentpanelap_std_501_0: 谈话记录.pdf\n    label shamedit_501: 编辑\n    label shamdel_501: 删除\n"));
        assertTrue(out.indexOf("card_502") < out.indexOf("card_501"), "latest processing date first");
        assertFalse(out.contains("card_503"), "another employee's row");
        out = run("click shamdel_501", "answer Yes", "show");
        assertTrue(out.contains("confirm: 确认删除该条记录？ [YesNo, carddel]\n> answer Yes\nlocked: soecs_reminqadm 501 delete\n"
                + "deleted soecs_reminqadm [501]\nreleased: soecs_reminqadm 501 delete\n"));
        assertFalse(out.contains("card_501"));
    }
}
