/*
 * Serves the reserve cadre expiry reminder list. The "org.number" filter is narrowed to the
 * organizations the current user holds a set permission for. A non-empty "param" custom parameter
 * switches the list to a read-only mode: hyperlinks are turned off, the new and delete buttons and
 * the operation column are hidden, and an archive status multi-select filter is added. In every
 * mode, the "manageorg.number" common filter gets its default from its own combo items.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.IListColumn;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.sihc.soebs.business.domain.bakcadre.BakResearchDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.task.ExpireRemindTaskConstants;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description 后备干部到期提醒列表
 */
public class MessageBakCadreListPlugin extends HRDynamicListBasePlugin implements ExpireRemindTaskConstants {
    private static final Log LOG = LogFactory.getLog(MessageBakCadreListPlugin.class);
    /**
     * Looks up administrative organizations by id for the management org default.
     */
    private final BakResearchDomainService bakResearchDomainService=ServiceFactory.getService(BakResearchDomainService.class);

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        FilterColumn source = (FilterColumn) args.getSource();
        String fieldName = source.getFieldName();
        // Only the organization filter is restricted; a null from getUserHasPermOrgs means
        // permission on all orgs, so no condition is added.
        if("org.number".equals(fieldName)){
            List<QFilter> qFilters = args.getQFilters();
            QFilter org = this.getUserHasPermOrgs("id");
            if(null != org){
                qFilters.add(org);
            }
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        //过滤超链接
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        String param = (String) params.get("param");
        // Any non-empty "param" turns off the hyperlink on every column, so rows cannot be opened
        // from this list.
        if (HRStringUtils.isNotEmpty(param)) {
            for (IListColumn listColumn : args.getListColumns()) {
                listColumn.setHyperlink(false);
            }
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        //隐藏新增、删除按钮及操作列
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        String param = (String) params.get("param");
        // Uses the same "param" test as the column setup, so the hidden buttons match the disabled
        // links.
        if (HRStringUtils.isNotEmpty(param)) {
            this.getView().setVisible(false, new String[]{"tblnew", "tbldel", "listoperationcolumnap"});
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        String param = (String) params.get("param");
        // The status filter exists only in read-only mode; it is appended before the loop below,
        // which leaves it untouched because its field is "businessstatus".
        if (HRStringUtils.isNotEmpty(param)) {
            CommonBaseDataFilterColumn commonBaseDataFilterColumn = generateCommonBaseDataColumn("businessstatus",
                    ResManager.loadKDString("档案状态","MessageBakCadreListPlugin_2", "sihc-soebs-formplugin", new Object[0]),
                    "soebs_bakcadrefile");
            args.getCommonFilterColumns().add(commonBaseDataFilterColumn);
        }
        for (FilterColumn commonFilterColumn : args.getCommonFilterColumns()) {
            String fieldName = commonFilterColumn.getFieldName();
            //带出管理部门默认值
            if (HRStringUtils.equals(fieldName, "manageorg.number")) {
                // Combo item values are parsed as Long org ids, and a non-numeric value throws.
                // The orgs are then queried, the first result's id becomes the default, and an
                // empty result sets an empty default. When the combo list is empty, no default is
                // set at all.
                List<ComboItem> comboItems = ((CommonBaseDataFilterColumn) commonFilterColumn).getComboItems();
                List<Long> orgIds = new ArrayList<>();
                if (!CollectionUtils.isEmpty(comboItems)) {
                    for (ComboItem comboItem : comboItems) {
                        String value = comboItem.getValue();
                        Long aLong = Long.valueOf(value);
                        orgIds.add(aLong);
                    }
                    List<DynamicObject> dynamicObjects = bakResearchDomainService.queryAdminOrgByIds(orgIds);
                    //取第一条数据设置为默认值
                    if (!HRObjectUtils.isEmpty(dynamicObjects)) {
                        commonFilterColumn.setDefaultValue(dynamicObjects.get(0).getString("id"));
                        continue;
                    }
                    commonFilterColumn.setDefaultValue("");
                }
            }
        }
    }

    /**
     * 创建档案状态过滤列
     */
    private CommonBaseDataFilterColumn generateCommonBaseDataColumn(String filterKey, String filterName, String entityType) {
        CommonBaseDataFilterColumn baseDataFilterColumn = new CommonBaseDataFilterColumn();
        baseDataFilterColumn.setCaption(new LocaleString(filterName));
        //指定过滤字段
        baseDataFilterColumn.setFieldName(filterKey);
        //申明可多选
        baseDataFilterColumn.setMulti(true);
        List<ComboItem> comboItems = Lists.newArrayListWithExpectedSize(2);
        ComboItem operant = new ComboItem();
        operant.setCaption(new LocaleString(ResManager.loadKDString("生效中", "MessageBakCadreListPlugin_0", "sihc-soebs-formplugin", new Object[0])));
        operant.setValue("1");
        comboItems.add(operant);
        ComboItem disabled = new ComboItem();
        disabled.setCaption(new LocaleString(ResManager.loadKDString("已失效", "MessageBakCadreListPlugin_1", "sihc-soebs-formplugin", new Object[0])));
        disabled.setValue("-1");
        comboItems.add(disabled);
        baseDataFilterColumn.setComboItems(comboItems);
        baseDataFilterColumn.setDefaultValue("1");
        return baseDataFilterColumn;
    }

    /**
     * Reads the app id of "soecadm" and asks for all orgs where the current user holds the given
     * permission on soebs_bakcadrefile. Permission on all orgs returns null, meaning no
     * restriction. Otherwise it returns an "in" filter on propKey over the permitted org ids.
     */
    private QFilter getUserHasPermOrgs(String propKey) {
        String appId = AppMetadataCache.getAppInfo("soecadm").getId();
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "25",
                appId, "soebs_bakcadrefile", "47150e89000000ac");
        LOG.info("TempManagePermPlugin.getUserHasPermOrgs.result->{}", result);
        if (result.hasAllOrgPerm()) {
            return null;
        }
        return new QFilter(propKey, "in", result.getHasPermOrgs());
    }
}
