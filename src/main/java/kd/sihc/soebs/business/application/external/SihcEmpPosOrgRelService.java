package kd.sihc.soebs.business.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员任职经历（hrpi_empposorgrel）
 */
public final class SihcEmpPosOrgRelService {

    private static final SihcEmpPosOrgRelService INSTANCE = new SihcEmpPosOrgRelService();

    private SihcEmpPosOrgRelService() {
    }

    public static SihcEmpPosOrgRelService getInstance() {
        return INSTANCE;
    }

    /**
     * 雇员当前生效的主任职：公司、行政组织、岗位、职位、标准岗位、任职（depemp）
     */
    public DynamicObject[] queryMainPosByEmployee(List<Object> employeeIds) {
        return new HRBaseServiceHelper("hrpi_empposorgrel").query("id,employee,company,adminorg,position,job,stdposition,depemp",
                new QFilter[]{new QFilter("employee.id", "in", employeeIds), new QFilter("iscurrentversion", "=", "1"),
                        new QFilter("businessstatus", "=", "1"), new QFilter("isprimary", "=", "1")});
    }
}
