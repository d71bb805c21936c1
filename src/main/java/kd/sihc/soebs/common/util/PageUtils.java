/*
 * Static helper that composes a page id from the root page, app, form and record key.
 */
package kd.sihc.soebs.common.util;

/**
 * 页面id：同一数据在同一主页面下打开同一页面
 */
public final class PageUtils {

    private PageUtils() {
    }

    public static String getPageId(String pk, String appId, String formId, String rootPageId) {
        // Joins with underscores in the order root page, app, form, pk. For example, r, a, f and 7
        // give r_a_f_7.
        return String.join("_", rootPageId, appId, formId, pk);
    }
}
