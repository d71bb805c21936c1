/*
 * Drives the multi-view configuration list, the configuration form and the info-group name popup
 * through console commands passed to run, then checks lines of the printed transcript. Each test
 * loads the shared fixture through DATA, opens a form, issues commands and asserts on the output.
 * The second test relies on run keeping the session going between commands in one call, so a
 * second open with EDIT works on the next record within the same transcript.
 */
package kd.sihc.soebs.cadrefile;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.ConsoleTestBase;

/** The multi-view config list, its multi-level menu and the info-group name popup. */
class ViewConfigTest extends ConsoleTestBase {

    /**
     * The data command loads this JSON fixture; every run call that starts with it resets the
     * records the forms read.
     */
    private static final String DATA = "data src/test/resources/cadrefile/cf.json";

    @Test
    void previewTakesExactlyOneRow() {
        // Preview is tried with nothing selected, then with two rows, then with one row. The final
        // open passes openSource=hrbm to check that the refresh and close toolbar items are hidden
        // for that source.
        String out = run(DATA, "open soebs_multiviewconfiglist", "item preview", "select 1792954518825106001,1800000000000000002",
                "item preview", "select 1792954518825106001", "item preview", "open soebs_multiviewconfiglist openSource=hrbm");
        // The transcript goes straight from the preview command to the next select, which shows
        // that preview with no selection prints nothing at all.
        assertTrue(out.contains("> item preview\n> select"), "nothing selected: nothing happens");
        assertTrue(out.contains("error: 不支持批量预览，请重新选择数据。"));
        assertTrue(out.contains("preview: soebs_multiviewconfig 1792954518825106001 干部档案视图"));
        assertTrue(out.contains("hidden: tblrefresh\nhidden: tblclose1"));
    }

    @Test
    void secondLevelMenuOffersFreeGroupsAndFirstLevelNamesStayUnique() {
        String out = run(DATA, "open soebs_multiviewconfig pk=1792954518825106001 status=EDIT", "pick multilevelmenuentity 1", "f7 twolevelmenu",
                "set onelevelmenu 履历 1", "set onelevelmenu {\"zh_CN\":\"综合\",\"en_US\":\"General\"} 1",
                "open soebs_multiviewconfig pk=1800000000000000002 status=EDIT", "f7 twolevelmenu");
        // The F7 parameters map each offered group id to its name, and the filter limits the
        // lookup to exactly those ids.
        assertTrue(out.contains("f7 twolevelmenu: params {groupname={1001=基本信息, 1005=奖惩信息}}, filters [id in [1001, 1005]]"),
                "common main groups and side groups, less those used on other rows, anchors and other areas");
        // A first-level name that another row already uses prints a duplicate tip, and the cell is
        // then given a different value.
        assertTrue(out.contains("value: onelevelmenu[1] = 履历\ntip: 一级菜单名称不允许重复\nvalue: onelevelmenu[1] = 其他"));
        // A multilingual JSON value is shown by its zh_CN text, and it is accepted without a tip.
        assertTrue(out.contains("value: onelevelmenu[1] = 综合\n> open"));
        // The second record has no group left for a second-level menu, so the F7 shows the tip and
        // is cancelled instead of opening.
        assertTrue(out.endsWith("tip: 没有符合配置二级菜单的信息组。\nf7 twolevelmenu cancelled\n"));
    }

    @Test
    void menuPanelHiddenWhenSwitchedOff() {
        // A record that holds only an id leaves the multi-level menu switched off, which hides the
        // menu panel.
        data("{'soebs_multiviewconfig': [{'id': 9}]}");
        assertTrue(run("open soebs_multiviewconfig pk=9").contains("hidden: multilevelmenuflex"));
    }

    @Test
    void namePopupNeedsAChangedName() {
        // OK is clicked three times: with the opening name, with an empty zh_CN name, and with a
        // changed name.
        String out = run(DATA, "open soebs_infogroupnamepop infogroupname={\"zh_CN\":\"基本信息\",\"en_US\":\"Basic\"}", "click btnok",
                "set infogroupname {\"zh_CN\":\"\",\"en_US\":\"Basic\"}", "click btnok", "set infogroupname {\"zh_CN\":\"基本资料\"}", "click btnok");
        assertTrue(out.contains("value: infogroupname = 基本信息\n> click btnok\ntip: 请确认修改信息组名称？"));
        assertTrue(out.contains("value: infogroupname = \n> click btnok\ntip: 请确认修改信息组名称？"), "empty name");
        // Only the changed name gets past OK, and the popup closes.
        assertTrue(out.endsWith("> click btnok\nclosed soebs_infogroupnamepop\n"));
    }
}
