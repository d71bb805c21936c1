/*
 * Singleton wrapper around one helper bound to hrpi_empposorgrel, exposing two queries for primary
 * assignment rows: one keyed by person ids, one by employee ids. The helper is created once with
 * the instance and reused by both queries.
 */
package kd.sihc.soebs.business.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员任职经历（hrpi_empposorgrel：person, employee, company, adminorg, position, job, stdposition, depemp, isprimary）
 */
public final class SihcEmpPosOrgRelService {

    private static final SihcEmpPosOrgRelService INSTANCE = new SihcEmpPosOrgRelService();

    /**
     * Built once for the singleton, so both queries share the same entity binding.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_empposorgrel");

    private SihcEmpPosOrgRelService() {
    }

    public static SihcEmpPosOrgRelService getInstance() {
        return INSTANCE;
    }

    /**
     * 人员的主任职
     */
    public DynamicObject[] queryMainPosByPersons(List<Long> personIds) {
        // Unlike queryMainPosByEmployee, this applies no current-version or business-status
        // filter, so one person may return several primary rows. It reads only id, person, company
        // and adminorg.
        return helper.query("id,person,company,adminorg", new QFilter[]{new QFilter("person", "in", personIds),
                new QFilter("isprimary", "=", "1")});
    }

    /**
     * 雇员当前生效的主任职：公司、行政组织、岗位、职位、标准岗位、任职（depemp）、任职类型、工作地
     */
    public DynamicObject[] queryMainPosByEmployee(List<?> employeeIds) {
        // All three extra filters must hold, so an employee whose primary assignment is not
        // current or not active returns nothing. BakCadreApplicationService takes the first row as
        // the main post.
        return helper.query("id,employee,company,adminorg,position,job,stdposition,depemp,postype,workplace",
                new QFilter[]{new QFilter("employee.id", "in", employeeIds), new QFilter("iscurrentversion", "=", "1"),
                        new QFilter("businessstatus", "=", "1"), new QFilter("isprimary", "=", "1")});
    }
}
