/*
 * Static helpers that mark a form as a snapshot page and read snapshot data back from its custom
 * parameters. The setters for cadre files and for reserve cadre files load snapdate from their own
 * snapshot entity and store it together with the issnap flag. The readers check that flag and
 * parse the filesnapdata parameter, grouped by form id.
 */
package kd.sihc.soebs.business.formservice;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.application.service.cadre.CadreFileSnapDataBo;

/**
 * 档案暂存（快照）的动态档案页参数
 */
public class SoeBsMultiViewSnapHelper {

    private SoeBsMultiViewSnapHelper() {
    }

    /**
     * 标记快照页面并带出快照日期，页面按快照日期展示信息
     */
    public static void setFileSnapData(Long fileId, FormShowParameter formShowParameter) {
        setSnapData("soebs_cadrefilesnap", fileId, formShowParameter);
    }

    /**
     * 是否快照页面
     */
    public static boolean isFileSnap(FormShowParameter formShowParameter) {
        // True only when issnap holds Boolean.TRUE; an absent or differently typed parameter gives
        // false.
        return Boolean.TRUE.equals(formShowParameter.getCustomParam("issnap"));
    }

    /**
     * 页面参数中的快照记录（filesnapdata），按信息组表单标识分组
     */
    public static Map<String, List<CadreFileSnapDataBo>> getFormParameterFileSnapData(FormShowParameter formShowParameter) {
        Map<String, List<CadreFileSnapDataBo>> snapData = new LinkedHashMap<>();
        Object param = formShowParameter.getCustomParam("filesnapdata");
        // Without the parameter, an empty map is returned.
        if (param == null) {
            return snapData;
        }
        // The parameter may arrive as a JSON string or as an already-built structure; both become
        // a JSONObject keyed by form id.
        JSONObject byForm = param instanceof String ? JSON.parseObject((String) param) : (JSONObject) JSON.toJSON(param);
        for (String formId : byForm.keySet()) {
            // Each form id must map to a JSON array of records, which keep their array order.
            snapData.put(formId, byForm.getJSONArray(formId).toJavaList(CadreFileSnapDataBo.class));
        }
        return snapData;
    }

    /**
     * 后备干部档案快照页面：标记快照并带出快照日期
     */
    public static void setBakFileSnapData(Long fileId, FormShowParameter formShowParameter) {
        setSnapData("soebs_bakcadrefilesnap", fileId, formShowParameter);
    }

    private static void setSnapData(String snapEntity, Long fileId, FormShowParameter formShowParameter) {
        // The file id is used as the primary key of the snapshot record.
        DynamicObject snap = new HRBaseServiceHelper(snapEntity).queryOne("snapdate", fileId);
        // issnap is set even when no snapshot record exists, and snapdate is then null.
        formShowParameter.setCustomParam("issnap", Boolean.TRUE);
        formShowParameter.setCustomParam("snapdate", snap == null ? null : snap.getString("snapdate"));
    }
}
