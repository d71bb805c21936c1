package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;

/**
 * 后备干部人员应用服务
 */
public class BakEmployeeApplicationService {

    /**
     * 给定组织中已启用管理范围的干部管理权组织
     */
    public DynamicObject[] getManageorgObjects(List<Long> orgIds) {
        if (orgIds == null || orgIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return new HRBaseServiceHelper("haos_adminorghr").query("id,number,name", new QFilter[]{new QFilter("id", "in", orgIds),
                new QFilter("id", "in", ManageOrgService.getInstance().getManageOrgByRef())});
    }
}
