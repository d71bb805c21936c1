/*
 * Loads soebs_cadreprobation bills by a list of primary keys.
 */
package kd.sihc.soebs.business.domain.probation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部试用期单据（soebs_cadreprobation）查询
 */
public class CadreProbationBillServiceImpl {

    private static final HRBaseServiceHelper SOEBS_CADREPROBATION_HELPER = HRBaseServiceHelper.create("soebs_cadreprobation");

    /**
     * 按主键查询单据（含任职分录 officeentry），主键为 null 时查询全部
     */
    public DynamicObject[] queryByCondition(List<Object> ids) {
        // A null list adds no filter, so every bill is loaded. An empty list still builds an in
        // filter.
        QFilter[] filters = ids == null ? new QFilter[0] : new QFilter[]{new QFilter("id", "in", ids)};
        return SOEBS_CADREPROBATION_HELPER.loadDynamicObjectArray(filters);
    }
}
