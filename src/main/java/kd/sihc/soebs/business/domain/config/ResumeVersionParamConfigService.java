/*
 * Gives singleton access to the soebs_resumeparamconfig row, loaded with only its id.
 */
package kd.sihc.soebs.business.domain.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部履历版本配置：soebs_resumeparamconfig 中仅一行，未配置时为空
 */
public class ResumeVersionParamConfigService {

    private static final ResumeVersionParamConfigService INSTANCE = new ResumeVersionParamConfigService();

    private static final HRBaseServiceHelper CONFIG_HELPER = new HRBaseServiceHelper("soebs_resumeparamconfig");

    public static ResumeVersionParamConfigService getInstance() {
        return INSTANCE;
    }

    public DynamicObject getConfigDyn() {
        DynamicObject[] configs = CONFIG_HELPER.query("id", null);
        // Returns null when no row exists, and only the first row when there are several. Each
        // call queries again, because nothing is cached.
        return configs.length == 0 ? null : configs[0];
    }
}
