/*
 * Checks the cadre report and the snapshot report over rp.json: the default plan, the columns a
 * plan turns into, rows that splice each cadre's appointments into one text, batching, the total
 * label, the plan F7s and the plan settings drawer. Each test opens a form through open and then
 * issues more commands with run in the same session, so later assertions read only the new part of
 * the transcript.
 */
package kd.sihc.soebs.report;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.sihc.soebs.ConsoleTestBase;

/** The cadre report and the snapshot report. */
class CadreReportTest extends ConsoleTestBase {

    /**
     * Loads rp.json as user 1 and opens the given report form, returning that first part of the
     * transcript.
     */
    private String open(String form) {
        return run("data src/test/resources/report/rp.json", "user 1", "open " + form);
    }

    @Test
    void reportSplicesEachCadresAppointmentsIntoOneRow() {
        String opened = open("soebs_cadrefilereport");
        assertTrue(opened.contains("value: report = 1(干部花名册)"), "the default plan is set");
        assertTrue(opened.contains("管理组织\", hrpi_appointremoverel.company.name \"任职公司\", hrpi_appointremoverel.adminorgvid.name \"任职部门\","
                + " hrpi_appointremoverel.apositiontype"), "company and position type moved before their anchors");
        // Setting the query date and running the report prints the column definitions, then the
        // rows, then the batch size and the total.
        String out = run("set date 2026-12-17", "report");
        assertTrue(out.contains("column: person.name \"干部姓名\" text, frozen\n"));
        assertTrue(out.contains("column: hrpi_appointremoverel.apositiontype \"任职类型\" combofield, items 1=岗位 2=标准岗位 3=职位"));
        assertTrue(out.contains("column filters: adminorg.name, cadrecategory.name, soecs_cafilenontsprop.age,"));
        // Appointments are joined with ；, each written as company, department and post.
        assertTrue(out.contains("row: person.number=A001 | person.name=张三 | adminorg.name=集团公司 | cadrecategory.name=省管干部"
                + " | job.information=集团公司董事长；子公司A子公司A董事会董事 | soecs_cafilenontsprop.age=58 | hrpi_empentrel.startdate=1990-07-01"
                + " | hrpi_appointremoverel.apositiontype=1\nrow: person.number=A003"), "the ended appointment is left out");
        // A missing age prints as an empty value.
        assertTrue(out.contains("job.information=集团公司总部办公室办公室主任；集团公司党委办公室党委秘书 | soecs_cafilenontsprop.age= |"));
        assertTrue(out.endsWith("batch: 3 rows\ntext: labelap = 共3条\n"), "a cadre without appointments is not listed");
    }

    @Test
    void filterGridAndOtherPlanNarrowTheReport() {
        open("soebs_cadrefilereport");
        // Filter grid conditions on entry date and department, together with plan 2, leave a
        // single row.
        String out = run("filter hrpi_empentrel.startdate >= 2000-01-01", "filter hrpi_appointremoverel.adminorgvid.name in 202,211",
                "set report 2", "report");
        // Plan 2 adds a hidden id column that is still listed as a column filter.
        assertTrue(out.endsWith("column: person.name \"姓名\" text\ncolumn: adminorg.name \"所属组织\" text\ncolumn: id \"id\" text, hidden\n"
                + "column filters: adminorg.name, id\nrow: person.name=李四 | adminorg.name=财务部\nbatch: 1 rows\ntext: labelap = 共1条\n"));
    }

    @Test
    void totalCountsEveryBatch() {
        open("soebs_cadrefilereport");
        // Adds 1001 files, each with an appointment in company 200 that runs until 2999-12-31.
        for (long i = 0; i < 1001; i++) {
            DynamicObject file = new DynamicObject();
            file.set("id", 9000 + i);
            file.set("person", 9000 + i);
            Store.rows("soebs_cadrefile").add(file);
            DynamicObject appointment = new DynamicObject();
            appointment.set("id", 9000 + i);
            appointment.set("person", 9000 + i);
            appointment.set("company", 200L);
            appointment.set("startdate", "2000-01-01");
            appointment.set("enddate", "2999-12-31");
            Store.rows("hrpi_appointremoverel").add(appointment);
        }
        String out = run("set report 2", "report");
        // The 1004 rows (3 from the fixture plus 1001 added) come back as a batch of 1000 and a
        // batch of 4. The label counts both batches and prints 1,004.
        assertTrue(out.contains("batch: 1000 rows") && out.endsWith("batch: 4 rows\ntext: labelap = 共1,004条\n"));
    }

    @Test
    void planWithoutDisplayFieldsStillListsTheCadresInBothReports() {
        open("soebs_cadrefilereport");
        // Plans 4 and 5, one for each report type, have no display fields.
        data("{'soebs_reportplan': [{'id': 4, 'name': '空方案', 'type': '1', 'person': 1, 'detailshowentity': []},"
                + " {'id': 5, 'name': '空快照', 'type': '2', 'person': 1, 'detailshowentity': []}]}");
        assertTrue(run("set date 2026-12-17", "set report 4", "report").endsWith("batch: 3 rows\ntext: labelap = 共3条\n"));
        assertTrue(run("open soebs_cadrefilesnapreport", "set begindate 2026-11-01", "set enddate 2026-11-30", "set report 5", "report")
                .endsWith("batch: 2 rows\ntext: labelap = 共2条\n"));
    }

    @Test
    void queryWithoutPlanOrDateShowsTheTip() {
        open("soebs_cadrefilereport");
        // Plan 0 with an empty date shows the fill-in tip instead of running a query.
        assertTrue(run("set report 0", "set date \"\"", "report").endsWith("tip: 请按要求填写“查询日期”、“显示方案”。\n"));
    }

    @Test
    void f7sAndPlanSettingsDrawer() {
        open("soebs_cadrefilereport");
        String out = run("f7 adminorg", "f7 report", "f7 filtergridap hrpi_appointremoverel.adminorgvid.name", "f7 filtergridap manageorg.name",
                "set report 0", "click reportvectorap");
        // The adminorg F7 limits the choice to orgs 201 and 202 through their structure long
        // numbers.
        assertTrue(out.contains("f7 adminorg: params {bizQFilterKey=structlongnumber = 200!201 or (structlongnumber = 200!202), searchdate="));
        assertTrue(out.contains("filters [id in [201, 202] and (id is not null)]\n> f7 report\nf7 report: params {}, filters [type = 1]"));
        assertTrue(out.contains("filters [id in [201, 202] and (id is not null)], entity haos_adminorghr"));
        // A filter grid F7 on manageorg carries the parent property and the structure project
        // parameters.
        assertTrue(out.contains("f7 filtergridap manageorg.name: params {custom_parent_f7_prop=manageorg, struct_project_is_to_all_areas=true, struct_project_ids=[1040]}"));
        assertTrue(out.contains("opened soebs_reportplanconfig [PageDrawer 1050pxx100% RightCenter, ADDNEW] {\"op_type\":\"modify\",\"id\":1,\"type\":\"1\"}"),
                "no plan chosen: the default plan");
    }

    @Test
    void snapshotReportOverThePeriod() {
        String opened = open("soebs_cadrefilesnapreport");
        assertTrue(opened.contains("value: report = 3(干部快照)"));
        // The snapshot report needs a period. It reads the snapshots inside 2026-11-01 to
        // 2026-11-30, and its F7 and drawer use plan type 2.
        String out = run("set begindate 2026-11-01", "set enddate 2026-11-30", "report", "f7 report", "click reportvectorap");
        assertTrue(out.contains("column filters: snapdate, soebs_rostercadrenoprop.age, id\n"
                + "row: person.number=A001 | person.name=张三 | snapdate=2026-11-30 | quittype.name= | job.information=集团公司董事长；子公司A子公司A董事会董事 | soebs_rostercadrenoprop.age=58\n"
                + "row: person.number=A002 | person.name=李四 | snapdate=2026-11-30 | quittype.name=退休 | job.information=集团公司财务部财务经理 | soebs_rostercadrenoprop.age=46\n"
                + "batch: 2 rows\ntext: labelap = 共2条"), "ordered by the sort rule's adminorg.sortcode; the October snapshot is out");
        assertTrue(out.contains("f7 report: params {type=2}, filters [type = 2]"));
        assertTrue(out.contains("{\"op_type\":\"modify\",\"id\":3,\"type\":\"2\"}"));
        // Clearing the begin date yields no rows.
        assertFalse(run("set begindate \"\"", "report").contains("row:"));
    }
}
