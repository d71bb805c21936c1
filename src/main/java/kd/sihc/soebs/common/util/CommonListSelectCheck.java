package kd.sihc.soebs.common.util;

import kd.sihc.soebs.formplugin.web.common.ListSelectCountCheck;

/**
 * 列表选中数据条数校验（与 ListSelectCountCheck 同一校验）：未选数据或超过上限时提示并取消，返回 true 表示已拦截
 */
public interface CommonListSelectCheck extends ListSelectCountCheck {
}
