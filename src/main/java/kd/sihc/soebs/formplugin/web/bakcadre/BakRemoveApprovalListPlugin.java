/*
 * Adjusts a bill list in three ways: its filter panel, which operations may run, and which rows
 * the list query returns. filterContainerBeforeF7Select and filterContainerInit set up the
 * manageorg and org filter columns. beforeDoOperation and beforeItemClick limit how many rows an
 * operation takes and block submit, submiteffect and new when a parameter from
 * BakParamConfigService is off. setFilter keeps rows with rembakapproval 1 and hides bills in
 * status A or G unless the current user created them. It also adds those own A/G bills to the
 * manageorg data-permission filters.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.sihc.soebs.business.domain.bakcadre.BakResearchDomainService;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;
import kd.sihc.soebs.business.domain.config.BakParamConfigService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.CommonListSelectCheck;

import org.apache.commons.collections4.CollectionUtils;

public class BakRemoveApprovalListPlugin extends HRDynamicListBasePlugin implements CommonListSelectCheck {
    /**
     * Looks up admin orgs from the combo item ids to pick the default manageorg filter value.
     */
    private final BakResearchDomainService bakResearchDomainService = ServiceFactory.getService(BakResearchDomainService.class);

    private static final Log LOGGER = LogFactory.getLog(BakRemoveApprovalListPlugin.class);

    /**
     * Shows its tips on this view when the approval parameter read by bakParamConfigService is
     * false.
     */
    private final RemoveBakCadreFileService removeBakCadreFileService = ServiceFactory.getService(RemoveBakCadreFileService.class);

    private final BakParamConfigService bakParamConfigService = ServiceFactory.getService(BakParamConfigService.class);

    /**
     * list 操作
     */
    private final static List<String> opString = Arrays.asList("delete", "enable", "disable", "audit", "unaudit", "unsubmit", "discard");

    /**
     * Passes two custom params to the picker opened from the manageorg name or id filter: a flag
     * set to "true" and a one-element id list serialized to JSON. Other fields keep the base
     * behaviour.
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // 申请单位过滤
        if("manageorg.name".equals(fieldName) || "manageorg.id".equals(fieldName)) {
            Map<String, Object> customParams = args.getCustomParams();
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1040L);
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
    }

    /**
     * The manageorg.id column defaults to the id of the first admin org returned for its combo
     * item ids. If no org comes back, the default is cleared, and with no combo items it is left
     * as it was. The org.id column always gets an empty default.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();

        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            String fieldName = commonFilterColumn.getFieldName();
            if(HRStringUtils.equals(fieldName, "manageorg.id")) {
                // The cast requires the manageorg.id column to be a CommonBaseDataFilterColumn,
                // and Long.valueOf throws NumberFormatException if a combo value is not numeric.
                List<ComboItem> comboItems = ((CommonBaseDataFilterColumn) commonFilterColumn).getComboItems();
                List<Long> ids = new ArrayList<>();
                if (!CollectionUtils.isEmpty(comboItems)) {
                    for (ComboItem comboItem : comboItems) {
                        String value = comboItem.getValue();
                        Long idValue = Long.valueOf(value);
                        ids.add(idValue);
                    }
                    List<DynamicObject> dynamicObjects = bakResearchDomainService.queryAdminOrgByIds(ids);
                    if(!HRObjectUtils.isEmpty(dynamicObjects)) {
                        commonFilterColumn.setDefaultValue(dynamicObjects.get(0).getString("id"));
                    } else {
                        commonFilterColumn.setDefaultValue("");
                    }
                }
            }
            if(HRStringUtils.equals(fieldName, "org.id")) {
                commonFilterColumn.setDefaultValue("");
            }
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();
        // The row count is checked before the parameter. For example, two selected rows with
        // submit show the tip and cancel, and the return skips the second check.
        if (("submit".equals(key) || "submiteffect".equals(key)) && args.getListSelectedData().size()>1){
            this.getView().showTipNotification(ResManager.loadKDString("仅支持一条数据操作。", "BakRemoveApprovalListPlugin_0", "sihc-soebs-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        // new is gated too, whatever the selection. When the parameter is false, the service shows
        // its tips and the operation is cancelled.
        if ("submit".equals(key) || "submiteffect".equals(key) || "new".equals(key)){
            boolean rembakApprovalStatus = bakParamConfigService.getRembakApprovalStatus();
            if (!rembakApprovalStatus) {
                removeBakCadreFileService.showPoolTips(this.getView(),this);
                args.setCancel(true);
            }
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String operationKey = evt.getOperationKey();
        // Only the keys in opString go through CommonListSelectCheck.listSelectCountCheck with the
        // current selection. Other keys pass unchecked.
        if (opString.contains(operationKey)) {
            listSelectCountCheck(this.getView(), evt, this.getSelectedRows());
        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // 只查询 rembakapproval 为 1 的数据
        setFilterEvent.getQFilters().add(new QFilter("rembakapproval", QCP.equals, "1"));
        // saveStatus matches billstatus A or G, and statusFilter matches every other status.
        QFilter saveStatus = new QFilter("billstatus",QCP.equals,"A").or("billstatus",QCP.equals,"G");
        QFilter statusFilter = new QFilter("billstatus",QCP.not_equals,"A").and("billstatus",QCP.not_equals,"G");
        QFilter personFilter = new QFilter("creator",QCP.equals,RequestContext.get().getCurrUserId());
        // The and/or calls change saveStatus and statusFilter themselves, giving "any status but
        // A/G, or A/G created by me". For example, another user's A bill is hidden and mine is
        // shown. It is added to the custom filters.
        saveStatus.and(personFilter);
        statusFilter.or(saveStatus);
        setFilterEvent.getCustomQFilters().add(statusFilter);
        // 管理组织的数据权限过滤中追加本人创建的 A/G 状态单据
        List<QFilter> dataPermQFilters = setFilterEvent.getDataPermQFilters();
        // With no data-permission filters there is nothing to widen.
        if (dataPermQFilters.isEmpty()){
            return;
        }
        // A top-level manageorg filter, or one with a nested manageorg filter, gets saveStatus
        // OR-ed in, so the user's own A/G bills pass the org permission. Null entries are skipped.
        for (QFilter qFilter : dataPermQFilters) {
            if (Objects.isNull(qFilter)){continue;}
            String property = qFilter.getProperty();
            if (HRStringUtils.equals("manageorg",property)){
                qFilter.or(saveStatus);
                continue;
            }
            List<QFilter.QFilterNest > nests = qFilter.getNests(true);
            if (HRCollUtil.isNotEmpty(nests)){
                for (QFilter.QFilterNest nest : nests) {
                    QFilter nestFilter = nest.getFilter();
                    if (nestFilter != null && HRStringUtils.equals(nestFilter.getProperty(), "manageorg")) {
                        qFilter.or(saveStatus);
                    }
                }
            }
        }
    }
}
