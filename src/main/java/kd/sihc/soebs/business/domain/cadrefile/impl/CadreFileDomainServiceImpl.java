/*
 * Lists the distinct management-org ids referenced by current-version cadre files.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部档案领域服务
 */
public class CadreFileDomainServiceImpl {

    /**
     * 当前干部档案引用的干部管理权组织id
     */
    public List<Long> getUsedManageOrgIdList() {
        // Reads only manageorg from rows with iscurrentversion "1", and distinct removes repeated
        // ids while keeping first-seen order.
        return Arrays.stream(new HRBaseServiceHelper("soebs_cadrefile").query("manageorg",
                        new QFilter[]{new QFilter("iscurrentversion", "=", "1")}))
                .map(file -> file.getLong("manageorg.id")).distinct().collect(Collectors.toList());
    }
}
