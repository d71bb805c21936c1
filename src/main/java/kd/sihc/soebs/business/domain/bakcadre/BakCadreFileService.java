package kd.sihc.soebs.business.domain.bakcadre;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 后备干部档案（soebs_bakcadrefile）
 */
public final class BakCadreFileService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");

    private BakCadreFileService() {
    }

    public static DynamicObject getBakcadreFileById(long id) {
        return HELPER.loadDynamicObject(new QFilter("id", "=", id));
    }

    public static DynamicObject[] queryByIds(String fields, List<Long> ids) {
        return HELPER.query(fields, new QFilter[]{new QFilter("id", "in", ids)});
    }

    /** 人员当前有效（业务状态 1）的后备干部档案 */
    public static DynamicObject[] queryEffectBakCadreFileByPerson(List<Long> employeeIds) {
        return HELPER.query("id,employee", new QFilter[]{new QFilter("employee.id", "in", employeeIds),
                new QFilter("businessstatus", "=", "1")});
    }
}
