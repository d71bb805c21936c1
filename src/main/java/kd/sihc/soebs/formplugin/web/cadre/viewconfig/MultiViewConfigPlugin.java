package kd.sihc.soebs.formplugin.web.cadre.viewconfig;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 多视图配置编辑插件（多级菜单插件以其名记录日志）
 */
public class MultiViewConfigPlugin extends HRDataBaseEdit {
}
