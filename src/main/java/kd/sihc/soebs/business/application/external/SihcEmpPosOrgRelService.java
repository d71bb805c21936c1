package kd.sihc.soebs.business.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员任职（hrpi_empposorgrel）
 */
public class SihcEmpPosOrgRelService {

    private static final SihcEmpPosOrgRelService INSTANCE = new SihcEmpPosOrgRelService();

    private static final HRBaseServiceHelper EMPPOSORGREL = new HRBaseServiceHelper("hrpi_empposorgrel");

    public static SihcEmpPosOrgRelService getInstance() {
        return INSTANCE;
    }

    /** 人员当前有效的主任职 */
    public DynamicObject[] queryMainPosByEmployee(List<?> employeeIds) {
        return EMPPOSORGREL.query("id,employee,depemp,company,adminorg,position,stdposition,job", new QFilter[]{
                new QFilter("employee.id", "in", employeeIds), new QFilter("isprimary", "=", "1"),
                new QFilter("businessstatus", "=", "1"), new QFilter("iscurrentversion", "=", "1")});
    }
}
