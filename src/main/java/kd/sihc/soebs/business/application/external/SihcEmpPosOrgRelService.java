package kd.sihc.soebs.business.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任职经历外部服务（hrpi_empposorgrel）
 */
public final class SihcEmpPosOrgRelService {

    private static final SihcEmpPosOrgRelService INSTANCE = new SihcEmpPosOrgRelService();

    private SihcEmpPosOrgRelService() {
    }

    public static SihcEmpPosOrgRelService getInstance() {
        return INSTANCE;
    }

    /**
     * 员工当前的主任职
     */
    public DynamicObject[] queryMainPosByEmployee(List<?> employeeIds) {
        return new HRBaseServiceHelper("hrpi_empposorgrel").query(
                "id,employee.id,adminorg.id,company,company.id,position.id,stdposition.id,job.id",
                new QFilter[]{new QFilter("employee.id", "in", employeeIds), new QFilter("iscurrentversion", "=", "1"),
                        new QFilter("businessstatus", "=", "1"), new QFilter("isprimary", "=", "1")});
    }
}
