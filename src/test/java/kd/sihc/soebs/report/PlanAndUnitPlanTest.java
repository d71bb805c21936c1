/*
 * Drives the cadre report page, the report display plan form and the unit plan form through
 * console commands, then checks the printed trace of values, tips and operations. The first test
 * loads the report fixture, signs in user 1 and quick-adds a plan, then edits, saves, deletes and
 * cancels it. The second adds a person whose primary position has no company for user 2, then
 * compares the unit defaults that users 2 and 1 get.
 */
package kd.sihc.soebs.report;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.ConsoleTestBase;

/** The report display plan and the reporting-task unit plan. */
class PlanAndUnitPlanTest extends ConsoleTestBase {

    @Test
    void planDefaultsSaveDeleteAndCancel() {
        run("data src/test/resources/report/rp.json", "user 1", "open soebs_cadrefilereport");
        // The quick add opens the plan in a new tab with type 1, and the person defaults from the
        // signed-in user.
        assertTrue(run("quickadd report").endsWith("opened soebs_reportplan [MainNewTabPage, ADDNEW] {\"type\":\"1\"}\nvalue: person = 1(张三)\nvalue: type = 1\n"));
        // The first save reuses a plan name that already exists and is refused. The second save,
        // with a new name, succeeds and refreshes the plan config, whose report value is emptied
        // and then set again.
        String out = run("close", "click reportvectorap", "open soebs_reportplan status=ADDNEW type=\"1\"", "set name 干部花名册", "do save",
                "set name 新方案", "do save", "do delete", "close", "open soebs_reportplan status=EDIT pk=2", "do donothing_cancel");
        assertTrue(out.contains("tip: 方案名称重复，请重新输入。\noperation save cancelled"));
        assertTrue(out.contains("success: 保存成功。\noperation refresh on soebs_reportplanconfig [] {}\nvalue: report = null\nvalue: report = 100"));
        assertTrue(out.contains("success: 删除成功"));
        // Cancelling the edit of plan 2 only records the operation, and endsWith proves nothing is
        // printed after it.
        assertTrue(out.endsWith("operation donothing_cancel on soebs_reportplan [2] {}\n"));
    }

    @Test
    void unitPlanDefaultsUnitsAndNotifier() {
        // User 2's primary position row has a null company, which the org check below relies on.
        data("{'hrpi_personuserrel': [{'id': 8002, 'person': 12, 'user': 2}], 'hrpi_empposorgrel': [{'id': 8102, 'person': 12, 'company': null, 'isprimary': '1'}]}");
        // Units 201 and 210 are picked to add two entry rows. The first row's notifier picker and
        // a second add then run, and their picker contents are checked below.
        String out = run("data src/test/resources/report/rp.json", "user 2", "open soebs_disunitplan status=ADDNEW", "close",
                "user 1", "open soebs_disunitplan status=ADDNEW", "do add", "select 201,210",
                "close", "pick entryentity 1", "f7 msgnotifier", "do add");
        assertTrue(out.contains("value: org = 200(集团公司)\nvalue: disunit = 200(集团公司)"));
        assertTrue(out.contains("value: org = null\n> close"), "a main position without a company leaves the unit empty");
        assertTrue(out.contains("list bos_listf7: 3 rows"), "the user's fill units, current and enabled");
        assertTrue(out.contains("value: status = A"));
        assertTrue(out.contains("closed bos_listf7\nrow added: entryentity[0]\nrow added: entryentity[1]\n"));
        assertTrue(out.contains("f7 msgnotifier: params {}, filters [dpt in [210, 211]]"), "the unit and its subordinates");
        assertTrue(out.endsWith("list bos_listf7: 1 rows\n  row 200: name=集团公司 structlongnumber=200 sortcode=01 iscurrentversion=1 enable=1 ishrbu=true\nvalue: status = A\n"),
                "units already added are left out");
    }
}
