/*
 * Singleton queries over soebs_manageorg rows, each holding a manageorg reference. One query takes
 * a caller's filter, and the other collects the org ids of enabled rows.
 */
package kd.sihc.soebs.business.domain.manageorg;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部管理范围（soebs_manageorg）：每行一个干部管理权组织（manageorg）的管理范围
 */
public final class ManageOrgService {

    private static final ManageOrgService INSTANCE = new ManageOrgService();

    private static final HRBaseServiceHelper MANAGE_ORG_HELPER = new HRBaseServiceHelper("soebs_manageorg");

    private ManageOrgService() {
    }

    public static ManageOrgService getInstance() {
        return INSTANCE;
    }

    /**
     * 按条件查询管理范围（含 manageorg）
     */
    public DynamicObject[] getManageOrg(QFilter filter) {
        // The caller's filter is the only condition, and only manageorg is selected.
        return MANAGE_ORG_HELPER.query("manageorg", new QFilter[]{filter});
    }

    /**
     * 已启用的管理范围所引用的干部管理权组织id
     */
    public Collection<Long> getManageOrgByRef() {
        // Only rows with enable "1" count. The LinkedHashSet drops repeated org ids and keeps
        // query order.
        return Arrays.stream(MANAGE_ORG_HELPER.query("manageorg", new QFilter[]{new QFilter("enable", "=", "1")}))
                .map(dy -> dy.getLong("manageorg.id")).collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
