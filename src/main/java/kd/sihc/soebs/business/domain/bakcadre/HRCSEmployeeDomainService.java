package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 员工（hrpi_employee）
 */
public class HRCSEmployeeDomainService {

    private static final HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");

    /**
     * 按工号和用工开始日期查找员工，找不到时为 null
     */
    public DynamicObject queryEmployee(String empNumber, Date startDate) {
        return EMPLOYEE_HELPER.queryOne("id,empnumber,startdate,person", new QFilter[]{new QFilter("empnumber", "=", empNumber),
                new QFilter("startdate", "=", startDate)});
    }
}
