/*
 * Reads boolean switches from the first soebs_bakparamconfig row, and each getter queries just its
 * own field.
 */
package kd.sihc.soebs.business.domain.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 后备干部参数配置：参数保存在 soebs_bakparamconfig 的一行中，未配置时按关闭处理
 */
public class BakParamConfigService {

    private static final HRBaseServiceHelper PARAM_HELPER = new HRBaseServiceHelper("soebs_bakparamconfig");

    /**
     * 后备干部退出是否需要审批（开启时发起退出申请单，关闭时直接退出）
     */
    public boolean getRembakApprovalStatus() {
        return getParam("rembakapproval");
    }

    /**
     * 换届事项是否含党委会议审核流程（含时显示党委会议审核分页）
     */
    public Boolean getPartyCommitteeMeetingProcessStatus() {
        return getParam("partycommittee");
    }

    /**
     * 是否允许手工入池（movepool）
     */
    public Boolean getMovePoolStatus() {
        return getParam("movepool");
    }

    private boolean getParam(String key) {
        DynamicObject[] params = PARAM_HELPER.query(key, null);
        // With no row the switch reads as false, and with several rows only the first is used. The
        // two Boolean getters therefore never return null, since the primitive result is
        // autoboxed.
        return params.length > 0 && params[0].getBoolean(key);
    }
}
