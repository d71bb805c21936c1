/*
 * Reads organization and assignment data for a single employee through one shared instance.
 * getOrgByEmployeeId takes the personnel management org from the employee's current personnel
 * file. getEmpPosByEmployeeId gathers the employee, the employee's person, and fields of the
 * current active primary assignment into one map. SihcEmpPosOrgRelService supplies that
 * assignment.
 */
package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;

/**
 * 后备干部应用服务：雇员的人事管理组织与主任职
 */
public final class BakCadreApplicationService {

    private static final BakCadreApplicationService INSTANCE = new BakCadreApplicationService();

    private BakCadreApplicationService() {
    }

    public static BakCadreApplicationService getInstance() {
        return INSTANCE;
    }

    /**
     * 雇员人事档案（hspm_ermanfile 当前版本）的人事管理组织
     */
    public DynamicObject getOrgByEmployeeId(long employeeId) {
        // Only the current version of the personnel file is read, so earlier versions never supply
        // the org.
        DynamicObject file = new HRBaseServiceHelper("hspm_ermanfile").queryOne("org", new QFilter[]{
                new QFilter("employee.id", "=", employeeId), new QFilter("iscurrentversion", "=", "1")});
        // A missing file and a file with no org both give null.
        return file == null ? null : file.getDynamicObject("org");
    }

    /**
     * 雇员的人员、雇员及主任职信息：person、employee、postype、company、adminorg、job、position、workplace
     */
    public Map<String, Object> getEmpPosByEmployeeId(long employeeId) {
        // The map always carries all eight keys, and any that could not be resolved map to null
        // instead of being absent.
        Map<String, Object> empPos = new HashMap<>(8);
        DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").queryOne(employeeId);
        empPos.put("employee", employee);
        empPos.put("person", employee == null ? null
                : new HRBaseServiceHelper("hrpi_person").queryOne(employee.getLong("person.id")));
        DynamicObject[] mainPos = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Collections.singletonList(employeeId));
        for (String key : new String[]{"postype", "company", "adminorg", "job", "position", "workplace"}) {
            // If several rows match, only the first returned row is used. With none, every
            // assignment key maps to null.
            empPos.put(key, mainPos.length == 0 ? null : mainPos[0].getDynamicObject(key));
        }
        return empPos;
    }
}
