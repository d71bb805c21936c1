package kd.sihc.soebs.formplugin.web.cadre;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @program: kd.sihc.soebs.formplugin.web.cadre
 * @description: 干部离岗原因-编辑
 */
public class CadreQuitTypeEdit extends HRDataBaseEdit {

}
