/*
 * Lists the distinct management-org ids referenced by cadre to-do rows.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部待办领域服务
 */
public class CadreTodoListDomainServiceImpl {

    /**
     * 干部待办引用的干部管理权组织id
     */
    public List<Long> getUsedManageOrgIdList() {
        // No filter is applied, so every soebs_cadretodolist row counts, and repeated ids are
        // dropped in first-seen order.
        return Arrays.stream(new HRBaseServiceHelper("soebs_cadretodolist").query("manageorg", null))
                .map(todo -> todo.getLong("manageorg.id")).distinct().collect(Collectors.toList());
    }
}
