package kd.sihc.soebs.business.formservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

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
        DynamicObject snap = new HRBaseServiceHelper("soebs_cadrefilesnap").queryOne("snapdate", fileId);
        formShowParameter.setCustomParam("issnap", Boolean.TRUE);
        formShowParameter.setCustomParam("snapdate", snap == null ? null : snap.getString("snapdate"));
    }

    /**
     * 后备干部档案快照页面：标记快照并带出快照日期
     */
    public static void setBakFileSnapData(Long fileId, FormShowParameter formShowParameter) {
        DynamicObject snap = new HRBaseServiceHelper("soebs_bakcadrefilesnap").queryOne("snapdate", fileId);
        formShowParameter.setCustomParam("issnap", Boolean.TRUE);
        formShowParameter.setCustomParam("snapdate", snap == null ? null : snap.getString("snapdate"));
    }
}
