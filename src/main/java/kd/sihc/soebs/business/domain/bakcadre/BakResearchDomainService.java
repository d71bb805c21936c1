package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 后备干部调研领域服务
 */
public class BakResearchDomainService {

    private static final HRBaseServiceHelper ADMIN_ORG_HELPER = new HRBaseServiceHelper("haos_adminorghr");

    /**
     * 按id查询当前版本的行政组织，按传入id的顺序返回
     */
    public List<DynamicObject> queryAdminOrgByIds(List<Long> orgIds) {
        List<DynamicObject> orgs = Arrays.asList(ADMIN_ORG_HELPER.query("id,number,name",
                new QFilter[]{new QFilter("id", "in", orgIds), new QFilter("iscurrentversion", "=", "1")}));
        return orgIds.stream().map(id -> orgs.stream().filter(org -> org.getLong("id") == id).findFirst().orElse(null))
                .filter(org -> org != null).collect(Collectors.toList());
    }
}
