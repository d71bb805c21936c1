package kd.sihc.soebs.formplugin.web.bakcadre;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;

/**
 * 干部管理权组织过滤：只显示已启用管理范围所引用的干部管理权组织下的数据
 */
public interface ManageOrgFilter {

    default void filterManager(SetFilterEvent args) {
        args.getQFilters().add(new QFilter("manageorg.id", "in", ManageOrgService.getInstance().getManageOrgByRef()));
    }
}
