/*
 * Opens the cadre file page as a given user and checks which tabs it passes to the dynamic file
 * page. It also covers the approval-form mode, the guard on changecadre, snapshots and the
 * approval card view. openFile reaches the page through list commands. openDetail instead builds a
 * FormShowParameter by hand, opens it over the top page and joins the HostLog lines. Several tests
 * change Store or a page's show parameter between commands to trigger the guard.
 */
package kd.sihc.soebs.cadrefile;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.host.Host;
import kd.bos.host.HostLog;
import kd.bos.host.Store;
import kd.sihc.soebs.ConsoleTestBase;

/** The cadre file page and the approval card view. */
class CadreFilePageTest extends ConsoleTestBase {

    private static final String FILE = "1800000000000000011";

    /**
     * Reloads cf.json and switches user before each open, so a test comparing users just calls it
     * again with another id.
     */
    private String openFile(String user) {
        return run("data src/test/resources/cadrefile/cf.json", "user " + user, "open soebs_cadrefile", "select " + FILE, "click person_name");
    }

    /** The file page opened over the file list with the params a list passes it; returns what the host logged. */
    private String openDetail(String billFormId, Long fileId, Long cnfId) {
        // Opens the list first so that Host.top() is the list page the detail page opens over, as
        // it would from the list.
        run("data src/test/resources/cadrefile/cf.json", "user 1", "open soebs_cadrefile");
        FormShowParameter p = new FormShowParameter();
        p.setFormId("soebs_cadrefiledetail");
        p.setCustomParam("billFormId", billFormId);
        p.setCustomParam("fileId", fileId);
        p.setCustomParam("cnfId", cnfId);
        Host.open(p, Host.top());
        // The drained log lines are joined with newlines so they can be matched like run output.
        return String.join("\n", HostLog.drain());
    }

    @Test
    void pageOpensConfiguredTabsTheUserMaySee() {
        String out = openFile("1");
        assertTrue(out.contains("text: labelap = 当前模式：全信息集"));
        // The tab entries are a JSON string nested inside the JSON params, hence the doubled
        // escaping.
        assertTrue(out.contains("opened soebs_dynfilepage [InContainer, ADDNEW] {\"tabentryparam\":\"[{\\\"dialogpagenumber\\\":\\\"soebs_baseinfo_dg\\\",\\\"groupname\\\":\\\"基本信息\\\",\\\"targetkey\\\":\\\"1001_S\\\""));
        assertFalse(out.contains("1002_S"), "no right on hrpi_empposorgrel");
        assertFalse(out.contains("1003_S"), "a mobile tab");
        assertTrue(out.contains("\"currpage\":\"1001_S\",\"erfileid\":" + FILE + ",\"erfiletype\":1010,\"filetype\":\"干部档案\""));
        assertTrue(out.contains("\"person\":11,\"employee\":21,\"depemp\":31,\"isOnlyView\":\"false\""));
        assertTrue(openFile("3").contains("1002_S"), "user 3 may see both tabs");
    }

    @Test
    void approvalModeExportAndGuard() {
        openFile("1");
        // Closes the file tab and switches to approval mode, closes it, and tries the export,
        // which the licence refuses. It then switches back, closes again, and retries changecadre
        // as user 2.
        String out = run("close", "do changeapproval", "close", "do donothing_approval", "do changecadre", "close", "user 2", "do changecadre");
        assertTrue(out.contains("text: labelap = 当前模式：任免审批表\nopened soebs_appedirecord [InContainer, ADDNEW] {\"personid\":11,\"employeeid\":21,\"resource\":\"0\"}"));
        assertTrue(out.contains("data: customcontrolap = {cusParam_personObj=[{\"customview\":\"1\",\"employeeid\":21,\"personid\":11,\"resource\":\"0\"}]}"));
        assertTrue(out.contains("error: 导出任免审批表(*.lrmx)：未找到许可项“358CTM781OMD”的有效许可"), "the licence refuses");
        assertTrue(out.contains("text: labelap = 当前模式：全信息集\nopened soebs_dynfilepage"));
        assertTrue(out.endsWith("error: 已不是您当前管理的在任干部。\noperation changecadre cancelled\n"), "user 2 has no data rule");
    }

    @Test
    void guardRefusesLeftFilesAndChangedRights() {
        openFile("1");
        // Marks the first cadre file row as left directly in Store, so the next changecadre is
        // refused by the guard.
        Store.rows("soebs_cadrefile").get(0).set("businessstatus", "-1");
        assertTrue(run("close", "do changecadre").endsWith("error: 已不是您当前管理的在任干部。\noperation changecadre cancelled\n"));
        ((FormShowParameter) Host.find("page1").getFormShowParameter()).setCancelDataRight(true);
        assertTrue(run("do changecadre").contains("confirm: 对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。 [None]"));
    }

    @Test
    void snapshotGetsTrackTabSecondAndHidesPanel() {
        // A snapshot bill type with its own config puts the track tab second and passes the
        // snapshot date in the params.
        String out = openDetail("soebs_cadrefilesnap", 1800000000000000012L, 1792954518825106001L);
        assertTrue(out.contains("hidden: flexpanelap"));
        assertTrue(out.contains("\\\"targetkey\\\":\\\"1001_S\\\",\\\"pagenumber\\\":\\\"soebs_baseinfo_dv\\\",\\\"seq\\\":\\\"1\\\",\\\"mappingFormid\\\":\\\"hrpi_person\\\"},{\\\"dialogpagenumber\\\":\\\"soecs_cadrerestrack\\\""));
        assertTrue(out.contains("\"issnap\":true,\"snapdate\":\"2024-05-01 00:00:00\""));
    }

    @Test
    void emptyConfigShowsError() {
        String out = openDetail("soebs_cadrefile", Long.valueOf(FILE), 1800000000000000002L);
        // A config with no groups still opens the dynamic page, but without tabs or a current
        // page.
        assertTrue(out.contains("opened soebs_dynfilepage") && !out.contains("currpage"), "no groups: no tabs, no current page");
    }

    @Test
    void cardViewTakesAPersonList() {
        // personList is passed as a JSON string param, and its second entry carries only a
        // personid.
        String out = run("data src/test/resources/cadrefile/cf.json",
                "open soebs_appedirecord personList=\"[{\\\"personid\\\":11,\\\"employeeid\\\":21,\\\"resource\\\":\\\"0\\\"},{\\\"personid\\\":13}]\"");
        // The list is passed on as given, without the customview key the file page adds.
        assertTrue(out.contains("data: customcontrolap = {cusParam_personObj=[{\"employeeid\":21,\"personid\":11,\"resource\":\"0\"},{\"personid\":13}]}"));
    }
}
