/*
 * Checks the message white list and the person lists against the wl.json fixture, reading both the
 * printed transcript and the rows left in Store. The add tests go through the employee F7, and the
 * employees picked there are saved back as white list rows. Switching the user with the user
 * command decides whether the add right is granted.
 */
package kd.sihc.soebs.cadrefile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.ConsoleTestBase;

/** The message white list and the person lists. */
class WhiteListTest extends ConsoleTestBase {

    private static final String DATA = "data src/test/resources/cadrefile/wl.json";

    @Test
    void listShowsJobOfEachEmployeeAndAddNeedsTheRight() {
        // User 2 has no add right, so tbladd stops at once with an error.
        String out = run(DATA, "user 2", "open soebs_msgwhitelist", "item tbladd");
        assertTrue(out.contains("row 1902: employee=22 company=集团公司 depemp=人力部 position=招聘专员 stdposition=null job=null"));
        assertTrue(out.endsWith("> item tbladd\nerror: 无“消息白名单”的“新增”权限，请联系管理员。\n"));
        // The same refusal text is also written as the description of the first bos_log row.
        assertEquals("无“消息白名单”的“新增”权限，请联系管理员。", Store.rows("bos_log").get(0).getString("opdescription"));
    }

    @Test
    void addSavesPickedEmployeesWithTheirFilesAndRefusesListedOnes() {
        // Three add rounds. Employees 21 and 23 are added. Employee 22 alone is refused because it
        // is already listed. In the last round 21 now fails while 24 is added, which gives a
        // result dialog with one success and one failure.
        String out = run(DATA, "user 1", "open soebs_msgwhitelist", "item tbladd", "select 21,23", "close",
                "item tbladd", "select 22", "close", "item tbladd", "select 21,24", "close");
        assertTrue(out.contains("list hrpi_employeef7redlist: 2 rows\n  row 21: number=E021 name=张三 hrpi_empposorgrel.sysenddate= \n"
                + "  row 23: number=E023 name=王五 hrpi_empposorgrel.sysenddate=2030-06-30"), "listed and quit employees left out; max end date blank");
        assertTrue(out.contains("success: 新增成功。"));
        assertTrue(out.contains(": employee=21 company=集团公司 depemp=财务部 position=财务经理 stdposition=经理 job=财务"));
        // Employee 23 has no job record, yet its saved row still carries the cadre file id and the
        // person index id.
        DynamicObject noJob = Store.query("soebs_msgwhitelist", new QFilter("employee", "=", 23L)).get(0);
        assertEquals(1803L, noJob.getLong("cadrefile"), "the file is linked without a job record");
        assertEquals(113L, noJob.getLong("personindexid"));
        assertTrue(out.contains("error: 李娜在消息白名单列表中已存在，无法重复添加。"));
        assertTrue(out.contains("opened bos_operationresult [Modal, ADDNEW] {\"title\":\"共2条单据，新增成功1条，失败1条。\",\"errorMsg\":[\"张三在消息白名单列表中已存在，无法重复添加。\"]}"));
        // The fixture's row 1902 plus the three employees added across the rounds.
        assertEquals(4, Store.rows("soebs_msgwhitelist").size(), "1902, 21, 23 and 24");
    }

    @Test
    void personListShowsCadreAgeAndDegree() {
        String out = run(DATA, "open soebs_personlist");
        assertTrue(out.contains("row 21: number=E021 person=11(张三) hrpi_pernontsprop.age=45 hrpi_pereduexp.education.name=硕士"));
        // When the cadre relation has ended, the age column comes back as null.
        assertTrue(out.contains("row 23: number=E023 person=13(王五) hrpi_pernontsprop.age=null"), "cadre relation ended");
    }

    @Test
    void personF7OutsideLookupIsEmptyAndMaxDateRule() {
        // Opened directly, outside the white-list lookup, the employee list shows no rows.
        assertTrue(run(DATA, "open hrpi_employeelist").contains("list hrpi_employeelist: 0 rows"));
        // getMaxDate is true for 2999-12-30 and false for 2999-12-29, so the day 2999-12-30 itself
        // is the boundary and earlier days do not count.
        assertTrue(kd.sihc.soebs.formplugin.web.person.PersonF7DistinctListPlugin.getMaxDate(java.sql.Date.valueOf("2999-12-30")));
        assertTrue(!kd.sihc.soebs.formplugin.web.person.PersonF7DistinctListPlugin.getMaxDate(java.sql.Date.valueOf("2999-12-29")));
    }
}
