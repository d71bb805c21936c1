/*
 * Reads the departure-tracking switch from the configuration entity.
 */
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部信息配置查询：配置保存在 soebs_cadreinfoconf 的一行中，未配置时按关闭处理
 */
public class CadreInfoConfQueryService {

    private static final HRBaseServiceHelper CONF_HELPER = new HRBaseServiceHelper("soebs_cadreinfoconf");

    /**
     * 是否开启干部离职跟踪
     */
    public boolean isTrackEmpInfo() {
        DynamicObject[] confs = CONF_HELPER.query("istrackempinfo", null);
        // Only the first row counts, and with no row tracking is off.
        return confs.length > 0 && confs[0].getBoolean("istrackempinfo");
    }
}
