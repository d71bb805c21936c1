/*
 * Reads an employee's id, number, name and start date from hrpi_employee into a map.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员信息（hrpi_employee）
 */
public class BakCadreHRPIService {

    private static final HRBaseServiceHelper EMPLOYEE = new HRBaseServiceHelper("hrpi_employee");

    private BakCadreHRPIService() {
    }

    /** 人员的工号、姓名与入职日期（startdate）；人员不存在时为空 */
    public static Map<String, Object> getEmployee(long employeeId) {
        Map<String, Object> map = new HashMap<>(4);
        // One query by primary key. The map stays empty when no employee row exists.
        DynamicObject employee = EMPLOYEE.queryOne("id,number,name,startdate", employeeId);
        if (employee != null) {
            map.put("id", employee.getLong("id"));
            map.put("number", employee.getString("number"));
            map.put("name", employee.getString("name"));
            map.put("startdate", employee.getDate("startdate"));
        }
        return map;
    }
}
