package kd.sihc.soebs.formplugin.web.bakcadre;

import kd.sihc.soebs.formplugin.web.cadre.ManageOrgCommonFilter;

/**
 * 后备干部列表的干部管理权组织过滤，与干部档案列表相同
 */
public interface ManageOrgFilter extends ManageOrgCommonFilter {
}
