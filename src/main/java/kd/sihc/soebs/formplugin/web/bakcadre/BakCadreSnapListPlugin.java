/*
 * Drives the backup cadre file snapshot list: it narrows the management organization filters,
 * orders rows by creation time, and opens a read-only multi-view file page when a person name is
 * clicked. A click goes from billListHyperLinkClick to showRelatedPage, which gets the view
 * configuration from cacheJsonStr as JSON and parses it back into a map. It then adds a
 * backup-information tab in front and fills a FormShowParameter for soebs_dynfilepage. Context
 * values come from the list's own show parameters and from the clicked row's record, loaded
 * through the list's bill form id.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.sdk.hr.hspm.common.ext.file.SideBarDataDTO;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.card.CardExtCommon;
import kd.sihc.soebs.business.cadre.file.MultiViewTempService;
import kd.sihc.soebs.business.cadre.file.PageRegConfigService;
import kd.sihc.soebs.business.domain.bakcadre.BakResearchDomainService;
import kd.sihc.soebs.business.formservice.SoeBsMultiViewSnapHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.enums.MultiViewConfigEnum;
import kd.sihc.soebs.formplugin.web.cadre.CleanHrDataPermStructProjectId;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description 后备干部档案快照列表插件
 */
public class BakCadreSnapListPlugin extends HRDynamicListBasePlugin implements ManageOrgFilter {
    private static final Log logger = LogFactory.getLog(BakCadreSnapListPlugin.class);
    /**
     * Used only to resolve the administrative organizations behind the manageorg.number filter
     * combo items when the filter container initializes.
     */
    private final BakResearchDomainService bakResearchDomainService = (BakResearchDomainService) ServiceFactory.getService(BakResearchDomainService.class);
    @Override
    public void filterColumnSetFilter(SetFilterEvent args){
        // Every filter column's setFilter event is handed to filterManager, which comes from the
        // ManageOrgFilter interface.
        filterManager(args);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // The id and name variants of the management organization F7 get the same two selector
        // parameters; other fields keep the base class handling.
        if ("manageorg.id".equals(fieldName) || "manageorg.name".equals(fieldName)) {
            // 行政组织-限制
            Map<String, Object> customParams = args.getCustomParams();
            // The flag is passed as the string "true", not a Boolean.
            customParams.put("struct_project_is_to_all_areas","true");
            List<Long> ids = Collections.singletonList(1040L);
            // The one-element id list goes over as a JSON array string, e.g. [1040].
            customParams.put("struct_project_ids",SerializationUtils.toJsonString(ids));
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        for (FilterColumn commonFilterColumn : args.getCommonFilterColumns()){
            String fieldName = commonFilterColumn.getFieldName();
            // Only the manageorg.number and org.number common filters get a default; if
            // manageorg.number has no combo items, its default is left unchanged.
            if(HRStringUtils.equals(fieldName,"manageorg.number")){
                List<ComboItem> comboItems = ((CommonBaseDataFilterColumn) commonFilterColumn).getComboItems();
                if(!CollectionUtils.isEmpty(comboItems)) {
                    List<Long> orgIds = new ArrayList<>();
                    if(!CollectionUtils.isEmpty(comboItems)) {
                        for (ComboItem comboItem : comboItems) {
                            String value = (String) comboItem.getValue();
                            // Each combo value is read as a String and parsed as a long, so a
                            // non-numeric value throws NumberFormatException out of
                            // filterContainerInit.
                            Long aLong = Long.valueOf(value);
                            orgIds.add(aLong);
                        }
                        // 按ID查询行政组织，默认取第一个
                        List<DynamicObject> dynamicObjects = bakResearchDomainService.queryAdminOrgByIds(orgIds);
                        if(!HRObjectUtils.isEmpty(dynamicObjects)) {
                            // The default is the id, as a string, of the first organization in the
                            // order the service returns them.
                            commonFilterColumn.setDefaultValue(dynamicObjects.get(0).getString("id"));
                        }else{
                            // If none of the ids resolves to an organization, the default becomes
                            // empty so no organization is preselected.
                            commonFilterColumn.setDefaultValue("");
                        }
                    }
                }
            }else if(HRStringUtils.equals(fieldName,"org.number")){
                // The organization filter always opens with no default value.
                commonFilterColumn.setDefaultValue("");
            }
        }

    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Runs after the base hook on every list data provider creation and is passed the current
        // view.
        CleanHrDataPermStructProjectId.cleanDataPermStructProjectId(this.getView());
    }

    /**
     * 人员名称超链接事件
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // Only the person_name link is handled here; clicks on any other field fall through to the
        // platform's default hyperlink handling.
        if (HRStringUtils.equals("person_name", fieldName)) {
            // 取消系统本身的超链接处理
            args.setCancel(true);
            IListView listView = (IListView) this.getView();
            // The primary key of the focused row is the snapshot record id, which is used to load
            // the full record.
            long fileId = (long) listView.getFocusRowPkId();
            // The list's bill form id names the entity to query, so the loaded record has the
            // person, employee and depemp references that later steps read.
            String billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
            try {
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
                DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(fileId);
                showRelatedPage(dynamicObject);
            } catch (Exception esc) {
                logger.error("BackCadreSnapListPlugin billListHyperLinkClick person_name es:",esc );
                getView().showErrorNotification(ResManager.loadKDString("程序异常，请联系管理员。", "CadreFileListPlugin_4",
                        "sihc-soebs-formplugin", new Object[0]));
            }
        }
    }

    /**
     * 进入关联页面
     */
    private void showRelatedPage(DynamicObject dynamicObject) {
        IFormView view = this.getView();
        Long cnfId =MultiViewConfigEnum.BAKCADREFILESNAP.getId();
        // The JSON text from cacheJsonStr is parsed back into a mutable map so that a tab entry
        // can be inserted into its tabentry list.
        String cnfStr = cacheJsonStr(cnfId);
        Map<String, Object> infoGroupConfig = (Map) SerializationUtils.fromJsonString(cnfStr, Map.class);
        // With no configuration the user gets an error and nothing opens.
        if (infoGroupConfig == null || infoGroupConfig.size() == 0) {
            getView().showErrorNotification(ResManager.loadKDString("程序异常，请联系管理员。", "CadreFileListPlugin_4",
                    "sihc-soebs-formplugin", new Object[0]));
            return;
        }
        // 在信息组页签首位插入后备信息
        List<Map<String, Object>> tabEntrys = (List)infoGroupConfig.get("tabentry");
        LinkedHashMap<String, Object> backInfo = Maps.newLinkedHashMapWithExpectedSize(16);
        backInfo.put("dialogpagenumber", "soebs_bakcadreinfo_dg");
        backInfo.put("groupname", ResManager.loadKDString("后备信息", "CadreFileListPlugin_16", "sihc-soebs-formplugin", new Object[0]));
        // Because this entry goes in at index 0, its targetkey is the one read for currpage below,
        // as long as the list still starts with it after getInfoGroupAuthList.
        backInfo.put("targetkey", "1000_S");
        backInfo.put("seq", "1");
        backInfo.put("pagenumber", "soebs_bakcadreinfo_dv");
        backInfo.put("mappingFormid", "soecs_bakcadreperiod");
        tabEntrys.add(0, backInfo);
        // Called for its effect on infoGroupConfig; the tab and head lists are read from the map
        // again afterwards.
        MultiViewTempService.getInstance().getInfoGroupAuthList(infoGroupConfig);
        FormShowParameter pageFormShowParameter = new FormShowParameter();

        // 单页面参数
        List<Map<String, Object>> tabEntryList = (List)infoGroupConfig.get("tabentry");
        List<Map<String, Object>> headEntryList = (List)infoGroupConfig.get("headentity");
        // Tab and head entries go to the page as JSON strings, not as live lists.
        pageFormShowParameter.setCustomParam("tabentryparam", SerializationUtils.toJsonString(tabEntryList));
        pageFormShowParameter.setCustomParam("headentryparam", SerializationUtils.toJsonString(headEntryList));
        pageFormShowParameter.setCustomParam("cnfid", cnfId);
        // 默认打开第一个页签
        if (CollectionUtils.isNotEmpty(tabEntryList)) {
            pageFormShowParameter.setCustomParam("currpage", tabEntryList.get(0).get("targetkey"));
        }
        // The snapshot row's id is passed twice, as erfileid and as fileId.
        pageFormShowParameter.setCustomParam("erfileid", dynamicObject.getLong("id"));
        pageFormShowParameter.setCustomParam("erfiletype", infoGroupConfig.get("erfiletype"));
        pageFormShowParameter.setCustomParam("filetype", infoGroupConfig.get("filetype"));
        // The preview parameter is set explicitly to null.
        pageFormShowParameter.setCustomParam("preview", null);
        pageFormShowParameter.setCustomParam("type", "tabentry");
        pageFormShowParameter.setCustomParam("isOnlyView", "true");
        String billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
        pageFormShowParameter.setCustomParam("billFormId", billFormId);
        pageFormShowParameter.setCustomParam("fileId",dynamicObject.getLong("id") );
        // 设置后备档案快照参数
        SoeBsMultiViewSnapHelper.setBakFileSnapData(dynamicObject.getLong("id"), pageFormShowParameter);
        //设置公共参数
        setCommonCustomParam(pageFormShowParameter, view,dynamicObject);
        pageFormShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        pageFormShowParameter.setFormId("soebs_dynfilepage");
        String typeName = (String)infoGroupConfig.get("filetype");
        String name = dynamicObject.getString("person.name");
        // The caption joins the configured file type name and the person's name, e.g. "X" and "Y"
        // give "X-Y".
        String caption = MessageFormat.format(ResManager.loadKDString("{0}-{1}", "CadreFileListPlugin_10", "sihc-soebs-formplugin", new Object[0]), typeName, name);
        pageFormShowParameter.setCaption(caption);
        // Appending the record id to the list's page id gives a page id per row, e.g. list page P
        // and record 123 give P123.
        pageFormShowParameter.setPageId(getView().getPageId() + dynamicObject.getString("id"));
        this.getView().showForm(pageFormShowParameter);

    }

    /**
     * 查询在档基本信息，组内字段，头部字段组合json缓存
     */
    private String cacheJsonStr(Long cnfId) {
        // 在档基本信息
        HRBaseServiceHelper configHelper = new HRBaseServiceHelper("soebs_multiviewconfig");
        // Loads the multi-view configuration record whose id is cnfId.
        DynamicObject cnfDy = configHelper.loadDynamicObject(new QFilter("id", "=", cnfId));
        Map<String, Object> infoGroupConfig = new HashMap<>(16);
        infoGroupConfig.put("number", cnfDy.getString("number"));
        infoGroupConfig.put("name", cnfDy.getString("name"));
        // filetype holds the display name of the referenced erfiletype, and showRelatedPage uses
        // it in the caption.
        infoGroupConfig.put("filetype", cnfDy.getString("erfiletype.name"));
        // 组内字段
        DynamicObjectCollection groupEntity = cnfDy.getDynamicObjectCollection("groupentity");
        if (!groupEntity.isEmpty()) {
            // Group entries are parsed into the map only when there are any, and only for the "pc"
            // client layout.
            PageRegConfigService.getInstance().parsePageRegConfigMainMap(infoGroupConfig, groupEntity, "pc");
        }
        // 头部字段
        parsePageRegConfigHeadMap(infoGroupConfig, cnfDy);
        infoGroupConfig.put("modifytime", cnfDy.getString("modifytime"));
        if (infoGroupConfig == null || infoGroupConfig.size() == 0) {
            getView().showErrorNotification(ResManager.loadKDString("获取多视图配置信息失败。", "CadreFileListPlugin_5",
                    "sihc-soebs-formplugin", new Object[0]));
            logger.info("BackCadreSnapListPlugin cacheJsonStr cacheJsonStrEmpty",cnfId);
            return null;
        }
        // The DTO wraps the configuration together with the list's show parameter, so the sidebar
        // extension point can see the calling context.
        SideBarDataDTO sideBarDataDTO = new SideBarDataDTO(infoGroupConfig, this.getView().getFormShowParameter());
        // 调用侧边栏扩展点,重新设置侧边栏数据
        CardExtCommon cardExtCommon = new CardExtCommon();
        cardExtCommon.reSetSideBarData(sideBarDataDTO);
        // The serialized map is taken from the DTO after the extension call, so any changes the
        // extension makes are kept.
        String cacheStr = SerializationUtils.toJsonString(sideBarDataDTO.getInfoGroupConfig());
        return cacheStr;
    }

    private void parsePageRegConfigHeadMap(Map<String, Object> dbInfo, DynamicObject cnfDy) {
        // The head entries become one map each, stored under headentity; rows without a fieldname
        // still add an empty map, so the list length equals the number of head rows.
        List<Map<String, Object>> list = new ArrayList<>();
        DynamicObjectCollection headEntity = cnfDy.getDynamicObjectCollection("headentity");

        for (DynamicObject head : headEntity) {
            Map<String, Object> headMap = new HashMap<>(16);
            DynamicObject dynamicObject = head.getDynamicObject("fieldname");
            if (dynamicObject != null) {
                headMap.put("number", dynamicObject.getString("number"));
                headMap.put("name", dynamicObject.getString("name"));
                // configurable and istagshow come from the referenced field definition, while
                // isedit and isaudit come from the head row's own flags.
                headMap.put("configurable", dynamicObject.getBoolean("configurable"));
                headMap.put("source", dynamicObject.getString("source.number"));
                headMap.put("istagshow", dynamicObject.getBoolean("istagshow"));
                headMap.put("isedit", head.getBoolean("headisedit"));
                headMap.put("isaudit", head.getBoolean("headisaudit"));
            }

            list.add(headMap);
        }

        dbInfo.put("headentity", list);
    }

    /**
     * Most context parameters are copied unchanged from the list's own show parameters, while
     * person, employee and depemp are the ids referenced by the clicked record.
     */
    public void setCommonCustomParam(FormShowParameter formShowParameter, IFormView view,DynamicObject dynamicObject) {
        formShowParameter.setCustomParam("businessstatus", view.getFormShowParameter().getCustomParam("businessstatus"));
        formShowParameter.setCustomParam("name", view.getFormShowParameter().getCustomParam("name"));
        formShowParameter.setCustomParam("filetypenumber", view.getFormShowParameter().getCustomParam("filetypenumber"));
        formShowParameter.setCustomParam("adminorgid", view.getFormShowParameter().getCustomParam("adminorgid"));
        formShowParameter.setCustomParam("empentrel", view.getFormShowParameter().getCustomParam("empentrel"));
        formShowParameter.setCustomParam("person",dynamicObject.getLong("person.id") );
        formShowParameter.setCustomParam("employee",dynamicObject.getLong("employee.id") );
        formShowParameter.setCustomParam("depemp",dynamicObject.getLong("depemp.id") );
        formShowParameter.setCustomParam("cmpemp",view.getFormShowParameter().getCustomParam("cmpemp"));
        formShowParameter.setCustomParam("empposrel",view.getFormShowParameter().getCustomParam("empposrel"));
    }

    /**
     * 快照列表开窗过滤条件，根据 快照创建时间进行排序
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // Newest snapshots come first, because this order is set after the base class has handled
        // the event.
        setFilterEvent.setOrderBy("createtime desc");
    }
}
