package kd.sihc.soebs.business.application.external;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 管理组织外部服务
 */
public final class ManageOrgExternalService {

    private ManageOrgExternalService() {
    }

    /**
     * 当前用户的第一个HR业务单元：用户有权限的组织（perm_userright 行序）中第一个为HR业务单元（ishrbu）的行政组织，没有时为null
     */
    public static DynamicObject getCurrentUserFirstHrBu() {
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_adminorghr");
        DynamicObject[] rights = new HRBaseServiceHelper(PermissionServiceHelper.RIGHTS).query("org",
                new QFilter[]{new QFilter("user", "=", RequestContext.get().getCurrUserId())});
        for (DynamicObject right : rights) {
            DynamicObject org = orgHelper.queryOne("id,name,ishrbu", new QFilter[]{new QFilter("id", "=", right.getLong("org")),
                    new QFilter("ishrbu", "=", "1")});
            if (org != null) {
                return org;
            }
        }
        return null;
    }
}
