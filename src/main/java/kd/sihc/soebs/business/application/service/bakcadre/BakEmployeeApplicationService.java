package kd.sihc.soebs.business.application.service.bakcadre;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;

/**
 * 后备干部人员应用服务
 */
public class BakEmployeeApplicationService {

    private static final HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("haos_adminorghr");

    /**
     * 组织及其下级组织（结构长编码 structlongnumber 以其开头）的人员：部门 dpt 在这些组织中；组织不存在时无规则（null）
     */
    public QFilter matchDataRuleForIncludesub(Long orgId) {
        DynamicObject org = ORG_HELPER.queryOne("id,structlongnumber", new QFilter[]{new QFilter("id", "=", orgId)});
        if (org == null) {
            return null;
        }
        List<Object> orgIds = new ArrayList<>();
        for (DynamicObject sub : ORG_HELPER.query("id", new QFilter[]{new QFilter("structlongnumber", "like", org.getString("structlongnumber") + "%")})) {
            orgIds.add(sub.getPkValue());
        }
        return new QFilter("dpt", "in", orgIds);
    }

    /**
     * 给定组织中已启用管理范围的干部管理权组织
     */
    public DynamicObject[] getManageorgObjects(List<Long> orgIds) {
        if (orgIds == null || orgIds.isEmpty()) {
            return new DynamicObject[0];
        }
        return ORG_HELPER.query("id,number,name", new QFilter[]{new QFilter("id", "in", orgIds),
                new QFilter("id", "in", ManageOrgService.getInstance().getManageOrgByRef())});
    }
}
