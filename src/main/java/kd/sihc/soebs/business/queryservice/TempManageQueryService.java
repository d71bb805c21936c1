/*
 * Reads usage scenes, scene variables and business templates; both variable queries return
 * fieldname and name rows.
 */
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 模板管理查询：场景（soebs_usescene，初始格式 initformat）、场景变量（soebs_tempvariable：usescene、fieldname、name）、
 * 模板（soebs_temmanage）
 */
public class TempManageQueryService {

    private static final HRBaseServiceHelper SCENE_HELPER = new HRBaseServiceHelper("soebs_usescene");

    private static final HRBaseServiceHelper VARIABLE_HELPER = new HRBaseServiceHelper("soebs_tempvariable");

    private static final HRBaseServiceHelper TEMPLATE_HELPER = new HRBaseServiceHelper("soebs_temmanage");

    public DynamicObject[] queryVariablesNameByField(String fieldName, long sceneId) {
        // Both conditions apply, so only variables with that field name in that scene are
        // returned.
        return VARIABLE_HELPER.query("fieldname,name", new QFilter[]{new QFilter("fieldname", "=", fieldName),
                new QFilter("usescene", "=", sceneId)});
    }

    public DynamicObject[] getTempVariables(Long sceneId) {
        return VARIABLE_HELPER.query("fieldname,name", new QFilter[]{new QFilter("usescene", "=", sceneId)});
    }

    public String queryInitFormat(long sceneId) {
        DynamicObject scene = SCENE_HELPER.queryOne("initformat", sceneId);
        // A missing scene gives an empty string rather than null.
        return scene == null ? "" : scene.getString("initformat");
    }

    public DynamicObject queryTemManageInfo(Long id) {
        // Loads the whole template record, including the usescene reference that the Word template
        // variable lookup reads.
        return TEMPLATE_HELPER.queryOne(id);
    }
}
