/*
 * Looks up a single hrpi_employee record by employee number plus employment start date, returning
 * a few identity fields or null.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员领域服务
 */
public class HRCSEmployeeDomainService {

    private static final HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");

    /**
     * 按工号和用工开始日期查人员，没有时返回 null
     */
    public DynamicObject queryEmployee(String number, Date startDate) {
        // Both conditions are equality tests, so the Date passed in must equal the stored start
        // date exactly, not just fall on the same day.
        return EMPLOYEE_HELPER.queryOne("id,number,name,startdate,person", new QFilter[]{
                new QFilter("number", "=", number), new QFilter("startdate", "=", startDate)});
    }
}
