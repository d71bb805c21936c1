/*
 * Saves a soecs_cadreprobation row as its own current, active history version, stamped with the
 * current user and time.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部履历档案-试用期信息（soecs_cadreprobation，历史模型）领域服务
 */
public class CadreProbationDomainServiceImpl {

    private static final HRBaseServiceHelper SOECS_CADREPROBATION_HELPER = HRBaseServiceHelper.create("soecs_cadreprobation");

    /**
     * 以历史模型新增一条试用期信息：业务对象即自身，作为当前生效版本保存
     */
    public void invokeHisModelProbation(DynamicObject probation) {
        // boid copies the row's own primary key, so it is only meaningful if that key is already
        // set when this is called.
        probation.set("boid", probation.getPkValue());
        probation.set("iscurrentversion", "1");
        probation.set("datastatus", "1");
        // creator is set to the bos_user object loaded by the current user's id.
        probation.set("creator", new HRBaseServiceHelper("bos_user").queryOne(RequestContext.get().getCurrUserId()));
        probation.set("createtime", new Date());
        SOECS_CADREPROBATION_HELPER.saveOne(probation);
    }
}
