/*
 * Filters a report approval list. Bills in status A or G are visible only to their creator, while
 * bills in any other status are left to the normal filters. Data-permission filters on reportorg
 * are widened so that a creator still sees their own A/G bills. F7 pickers for manageorg in the
 * filter container receive fixed custom parameters, and the org.id common filter column has its
 * default value cleared. Submit and submiteffect are cancelled when more than one row is selected.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;

public class ReportApprovalListPlugin extends HRDynamicListBasePlugin {

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);

        // saveStatus matches bills in A or G, and statusFilter matches bills in every other
        // status.
        QFilter saveStatus = new QFilter("billstatus", "=", "A").or("billstatus", "=", "G");
        QFilter statusFilter = new QFilter("billstatus", "!=", "A").and("billstatus", "!=", "G");

        QFilter personFilter = new QFilter("creator", "=", RequestContext.get().getCurrUserId());
        // After this, saveStatus also requires creator = current user. That combined filter is
        // used both in statusFilter and in the permission filters below.
        saveStatus.and(personFilter);
        // Result: (status not A and not G) or ((status A or G) and creator = current user). A G
        // bill made by another user is hidden, and a G bill made by the current user is shown.
        statusFilter.or(saveStatus);
        event.getCustomQFilters().add(statusFilter);

        List<QFilter> dataPermQFilters = event.getDataPermQFilters();
        if (!dataPermQFilters.isEmpty()) {
            for (QFilter qFilter : dataPermQFilters) {
                if (qFilter == null) {
                    continue;
                }
                String property = qFilter.getProperty();
                // A permission filter on reportorg itself is OR-ed with the creator's own A/G
                // condition, so those bills pass even outside the permitted report orgs.
                if (HRStringUtils.equals("reportorg", property)) {
                    qFilter.or(saveStatus);
                    continue;
                }
                // A reportorg condition may also sit in a nested filter. In that case the outer
                // permission filter is widened the same way.
                List<QFilter.QFilterNest> nests = qFilter.getNests(true);
                if (HRCollUtil.isNotEmpty(nests)) {
                    for (QFilter.QFilterNest nest : nests) {
                        QFilter filter2 = nest.getFilter();
                        if(filter2 != null && HRStringUtils.equals(filter2.getProperty(), "reportorg")){
                            qFilter.or(saveStatus);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void filterContainerBeforeF7Select(final BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        if ("manageorg.name".equals(fieldName) || "manageorg.id".equals(fieldName)) {
            Map<String, Object> customParams = args.getCustomParams();
            // The single id is serialized as a JSON array, for example [1040], before it is passed
            // as struct_project_ids.
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1040L);
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        for(FilterColumn commonFilterColumn : args.getCommonFilterColumns()) {
            final String fieldName = commonFilterColumn.getFieldName();
            // Only the org.id common filter column is changed. Every other column keeps its
            // default value.
            if(HRStringUtils.equals(fieldName, "org.id")){
                commonFilterColumn.setDefaultValue("");
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String key = formOperate.getOperateKey();
        if ("submit".equals(key) || "submiteffect".equals(key)) {
            // Zero or one selected row lets the operation proceed. Two or more rows show the tip
            // and cancel it.
            if (args.getListSelectedData().size() > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择单条数据操作。", "ReportApprovalListPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                args.setCancel(true);
            }

        }
    }
}
