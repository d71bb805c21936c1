/*
 * Static helper that removes the fastFilterStructProjectId entry from the page cache of the view
 * it is given.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import kd.bos.form.IFormView;

/**
 * 清除F7选择时缓存的组织结构项目id（fastFilterStructProjectId），列表数据权限不再按该项目收窄
 */
public final class CleanHrDataPermStructProjectId {

    private CleanHrDataPermStructProjectId() {
    }

    public static void cleanDataPermStructProjectId(IFormView view) {
        view.getPageCache().remove("fastFilterStructProjectId");
    }
}
