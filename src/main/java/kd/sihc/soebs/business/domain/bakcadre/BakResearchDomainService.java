package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 后备干部调研：行政组织（haos_adminorghr）
 */
public class BakResearchDomainService {

    private static final HRBaseServiceHelper ADMIN_ORG = new HRBaseServiceHelper("haos_adminorghr");

    public List<DynamicObject> queryAdminOrgByIds(List<Long> ids) {
        return Arrays.asList(ADMIN_ORG.query("id,number,name", new QFilter[]{new QFilter("id", "in", ids)}));
    }
}
