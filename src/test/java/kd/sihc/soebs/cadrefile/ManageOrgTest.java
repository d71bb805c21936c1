/*
 * Edits managing-org scope 601 and uses the scope list. The tests pick groups, add orgs through an
 * F7 list and toggle the no-limit switches. Save validates every group and asks for confirmation
 * when the scope is already referenced. The final Store read checks that the org picked while
 * group B's row was selected was stored under that group.
 */
package kd.sihc.soebs.cadrefile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.Store;
import kd.sihc.soebs.ConsoleTestBase;

/** The managing-org scope edit and list. */
class ManageOrgTest extends ConsoleTestBase {

    /**
     * After a successful save, the caption passed here is set again as the page title.
     */
    private static final String OPEN = "open soebs_manageorg pk=601 status=EDIT caption=干部管理范围-集团管理范围";

    @Test
    void scopeEditAddsOrgsChecksGroupsAndConfirmsAUsedOrg() {
        // The first save fails on group B. An org is then added to B, and each no-limit switch
        // narrows the missing fields; the confirm is answered Yes, and one more save follows.
        String out = run("data src/test/resources/cadrefile/mo.json", "user 1", OPEN, "do save", "pick groupentity 1", "click addorggroup",
                "select 502", "close", "set nolimit true 0", "do save", "set gradenolimit true 0", "do save", "answer Yes", "do save");
        assertTrue(out.contains("selected: groupentity rows [0]\nenabled: filtergridap\nrow style: groupentity[0] {cardentryflexpanelap1={fc=var(--theme-color)}}"));
        assertTrue(out.contains("value: groupnameview = 组合A") && out.contains("disabled: joblevel[0]\ndisabled: jobgrade[0]"));
        assertTrue(out.contains("value: groupdesc[1] = \ndisabled: joblevel[0]\nenabled: jobgrade[0]"), "group B's grade is open again");
        assertTrue(out.contains("tip: 请填写组合B的“行政组织”、“干部类别”、“职等”。\noperation save cancelled"));
        assertTrue(out.contains("list bos_listf7: 3 rows\n  row 41: name=集团 status=C\n  row 501: name=财务部 status=C\n  row 502: name=人力部 status=C"));
        // Row 1 of groupentity is picked before the org list opens, so the new sub-row and its org
        // land in group B.
        assertTrue(out.contains("row added: subentryentity[0]\nvalue: admorg[0] = 502(人力部)\nvalue: includesub[0] = false"), "rows go to the picked group");
        assertTrue(out.contains("value: cadrecategory[0] = null\ndisabled: cadrecategory[0]"));
        assertTrue(out.contains("tip: 请填写组合B的“职等”。"));
        assertTrue(out.contains("confirm: 该干部管理范围已被引用，修改后将会影响新建干部档案的干部管理权组织归属，确认修改？ [OKCancel, manageorg]"));
        // The referenced-scope confirm comes up again on the next save after a successful one, and
        // cancelling it cancels that save.
        assertTrue(out.endsWith("saved soebs_manageorg [601]\ntitle: 干部管理范围-集团管理范围\n> do save\nconfirm: 该干部管理范围已被引用，"
                + "修改后将会影响新建干部档案的干部管理权组织归属，确认修改？ [OKCancel, manageorg]\noperation save cancelled\n"), "asked again on a later save");
        // Group index 1 is B, and its first sub-entry row holds org 502.
        assertEquals(502L, Store.find("soebs_manageorg", 601).getDynamicObjectCollection("groupentity").get(1)
                .getDynamicObjectCollection("subentryentity").get(0).getLong("admorg.id"));
    }

    @Test
    void severalFailingGroupsShowOneDialogAndNamesAreRequired() {
        // Deleting A's only org row makes A and B both fail, and their messages are joined with
        // CRLF in one dialog. Clearing the group name then fails on the name first.
        String out = run("data src/test/resources/cadrefile/mo.json", OPEN, "row del subentryentity 0", "do save",
                "set groupnameview {\"zh_CN\":\"\"}", "do save");
        assertTrue(out.contains("confirm: 保存失败: 请填写组合A的“行政组织”。\r\n请填写组合B的“行政组织”、“干部类别”、“职等”。 [OK, show]"));
        assertTrue(out.endsWith("tip: 请填写组合名称。\noperation save cancelled\n"));
    }

    @Test
    void groupCountLimitsAndNewScopeCaption() {
        // In VIEW, the group editing controls are hidden and deleting the last group is refused. A
        // new scope in ADDNEW shows the controls again.
        String out = run("data src/test/resources/cadrefile/mo.json", "open soebs_manageorg pk=602 status=VIEW caption=干部管理范围-分公司管理范围",
                "do deletegroupentry", "open soebs_manageorg status=ADDNEW");
        assertTrue(out.contains("hidden: cardentryfixrowap\nhidden: addorggroup\nhidden: deleteorggroup\nhidden: deleteactivity"));
        assertTrue(out.contains("tip: 不可删除，请至少配置一个组合内容。\noperation deletegroupentry cancelled"));
        assertTrue(out.contains("shown: cardentryfixrowap\nshown: addorggroup"));
    }

    @Test
    void enableTakesOneRow() {
        // Enabling with two rows selected is cancelled. With one row selected, enable runs on 602
        // with empty params.
        String out = run("data src/test/resources/cadrefile/mo.json", "open soebs_manageorglist", "select 601,602", "do enable", "select 602", "do enable");
        assertTrue(out.contains("tip: 只允许选择1条数据操作。\noperation enable cancelled"));
        assertTrue(out.endsWith("operation enable on soebs_manageorg [602] {}\n"));
    }
}
