/*
 * Limits the admin org filter column of a research task list to the orgs listed in one research
 * plan. When the filter for "adminorg.name" is built and the view was opened with
 * "researcherPlanId", it loads that plan and collects adminorg.id from each replanentry row. It
 * then adds an "id in" condition on those ids; without that parameter the column is not
 * restricted.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchtask;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.sihc.soebs.business.domain.bakcadre.ResearchPlanDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class ResearchTaskFilterAdminOrgListPlugin extends HRDynamicListBasePlugin {
    private final ResearchPlanDomainService researchPlanDomainService= ServiceFactory.getService(ResearchPlanDomainService.class);

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        FilterColumn source = (FilterColumn) args.getSource();
        String fieldName = source.getFieldName();
        if ("adminorg.name".equals(fieldName)) {
            Object customParam = this.getView().getFormShowParameter().getCustomParam("researcherPlanId");

            // A null plan id skips the restriction; a non-null id is read through toString, so a
            // Long or numeric text both work.
            Optional.ofNullable(customParam).ifPresent(resPlanId -> {
                DynamicObject researchPlanObj = researchPlanDomainService.queryResearchPlan(Long.parseLong(resPlanId.toString()));
                DynamicObjectCollection orgPlanEntry = researchPlanObj.getDynamicObjectCollection("replanentry");
                // Example: entry rows with orgs 11 and 12 give the filter id in (11, 12). A plan
                // with no entry rows gives an empty list.
                List<Long> adminOrgIdList = orgPlanEntry.stream().map(dy -> dy.getLong("adminorg.id")).collect(Collectors.toList());
                args.getQFilters().add(new QFilter("id", "in", adminOrgIdList));
            });

        }
    }
}
