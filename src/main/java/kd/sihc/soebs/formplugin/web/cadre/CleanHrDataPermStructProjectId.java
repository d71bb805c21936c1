package kd.sihc.soebs.formplugin.web.cadre;

import kd.bos.form.IFormView;

/**
 * 清除页面缓存中的权限结构项目，列表取数不再按其过滤
 */
public final class CleanHrDataPermStructProjectId {

    private CleanHrDataPermStructProjectId() {
    }

    public static void cleanDataPermStructProjectId(IFormView view) {
        view.getPageCache().remove("fastFilterStructProjectId");
    }
}
