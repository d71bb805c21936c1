/*
 * Queries the soebs_bakcadretodolist entity by id through one shared helper, and hands out a
 * single eagerly created instance of the service through getInstance.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 后备干部待办（soebs_bakcadretodolist）
 */
public class BakCadreTodoListDomainService {

    private static final BakCadreTodoListDomainService INSTANCE = new BakCadreTodoListDomainService();

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_bakcadretodolist");

    public static BakCadreTodoListDomainService getInstance() {
        return INSTANCE;
    }

    /**
     * fields is a comma-separated select list passed to the helper unchanged; the result holds
     * only records whose id appears in the list.
     */
    public DynamicObject[] queryByIds(String fields, List<Long> ids) {
        return HELPER.query(fields, new QFilter[]{new QFilter("id", "in", ids)});
    }
}
