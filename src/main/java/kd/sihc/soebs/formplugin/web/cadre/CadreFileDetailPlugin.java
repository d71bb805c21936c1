/*
 * Opens a side panel for one cadre file record. When the form binds, it loads the record named by
 * the custom parameters billFormId and fileId, builds a multi-view configuration from the record
 * cnfId, and shows a dynamic page inside the container flexpanelap1. Before each operation it can
 * cancel the operation when data rights have changed or the user no longer manages the cadre.
 * After a successful operation it either swaps the container page or exports an appointment form
 * once a certificate check passes. No state is kept between events: each handler reads the record
 * again from the same custom parameters.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkPlugin;
import kd.sdk.hr.hspm.common.ext.file.SideBarDataDTO;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.card.CardExtCommon;
import kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor.common.Person;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.application.service.appedirecord.AppEdiRecordApplication;
import kd.sihc.soebs.business.cadre.file.MultiViewTempService;
import kd.sihc.soebs.business.cadre.file.PageRegConfigService;
import kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelper;
import kd.sihc.soebs.business.formservice.SoeBsMultiViewSnapHelper;
import kd.sihc.soebs.business.queryservice.CadreInfoConfQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Handles both the live cadre file form (soebs_cadrefile) and its snapshot form
 * (soebs_cadrefilesnap); the billFormId parameter decides which one is in use.
 */
@SdkPlugin(name = "人员档案动态侧边栏页面插件")
public class CadreFileDetailPlugin extends AbstractFormPlugin {

    private static final Log logger = LogFactory.getLog(CadreFileDetailPlugin.class);

    /**
     * 数据绑定完成后触发
     * @param args 监听事件
     */
    @Override
    public void afterBindData(EventObject args) {
        super.afterBindData(args);
        // 添加当前模式
        Label nameLabel = this.getView().getControl("labelap");
        // Every bind starts in full-information mode, so the label is reset here; the
        // changeapproval operation later switches both the label and the page.
        nameLabel.setText(ResManager.loadKDString("当前模式：全信息集", "CadreFileListPlugin_9",
                "sihc-soebs-formplugin", new Object[0]));
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //表单标识
        String billFormId = (String)formShowParameter.getCustomParam("billFormId");
        //人员档案Id
        Object fileId = formShowParameter.getCustomParam("fileId");
        // 字段配置id
        Long cnfId = (Long) formShowParameter.getCustomParam("cnfId");
        // Only the snapshot form hides the panel flexpanelap; the live file keeps it visible.
        if(HRStringUtils.equals(billFormId,"soebs_cadrefilesnap")){
            this.getView().setVisible(false,"flexpanelap");
        }
        // The entity the record is read from is the one billFormId names, so fileId must be an id
        // of that entity.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
        // The record that was read goes straight into showRelatedPage, which reads its person,
        // employee, depemp and quittype references.
        DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(fileId);
        //显示页面-全信息集模式
        this.showRelatedPage(dynamicObject, cnfId);
    }



    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // This check only runs when the view has a parent; the parent's cancelDataRight flag is
        // the signal that the user's data rights were withdrawn.
        if(Objects.nonNull(this.getView().getParentView())){
            boolean cancelDataRight = this.getView().getParentView().getFormShowParameter().isCancelDataRight();
            logger.info("CadreFileDetailPlugin beforeDoOperation cancelDataRight:{}",cancelDataRight);
            if(cancelDataRight){
                // The message is shown and the operation is cancelled, and the early return skips
                // the status and permission checks below.
                this.getView().showConfirm(ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。",
                        "CadreFileListPlugin_12", "sihc-soebs-formplugin"), MessageBoxOptions.None);
                args.setCancel(true);
                return;
            }
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //表单标识
        String billFormId = (String)formShowParameter.getCustomParam("billFormId");
        //人员档案Id
        Object fileId = formShowParameter.getCustomParam("fileId");
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
        DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(fileId);
        //人员档案
        if(HRStringUtils.equals(billFormId,"soebs_cadrefile")){
            // If no record is found, the status check is skipped, but the permission check below
            // still runs for the id.
            if(Objects.nonNull(dynamicObject)){
                // The string "1" is the business status this code accepts as a serving cadre; any
                // other value cancels the operation.
                if(!HRStringUtils.equals(dynamicObject.getString("businessstatus"),"1"))
                {
                    this.getView().showErrorNotification(ResManager.loadKDString("已不是您当前管理的在任干部。",
                            "CadreFileListPlugin_13", "sihc-soebs-formplugin"));
                    args.setCancel(true);
                    return;
                }
            }
            // The check is made for a single id, and the result map is looked up by that id cast
            // to Long; false means the user's data rule no longer covers this file.
            Map<Long, Boolean> result = validateManageOrg(Lists.newArrayList(fileId));
            if (!result.get((Long)fileId)) {
                this.getView().showErrorNotification(ResManager.loadKDString("已不是您当前管理的在任干部。",
                        "CadreFileListPlugin_13", "sihc-soebs-formplugin"));
                args.setCancel(true);
                return;
            }
        }
    }


    /**
     * 干部管理权限控制
     * @param cadreFileIdList 人员档案列表
     */
    public static Map<Long, Boolean> validateManageOrg(List<Object> cadreFileIdList) {
        // Looks up the id of the soecadm application, then remotely calls matchDataRule on the
        // hrcs data-permission service. It passes the current user, that application, the entity
        // soebs_cadrefile, a fixed permission item id and an id-in filter, and returns the
        // service's map of id to match result.
        String appId = AppMetadataCache.getAppInfo("soecadm").getId();
        return (Map)HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSDataPermissionService", "matchDataRule", new Object[]{RequestContext.get().getCurrUserId(), appId, "soebs_cadrefile", "47150e89000000ac", new QFilter[]{new QFilter("id", "in", cadreFileIdList)}, Maps.newHashMapWithExpectedSize(1)});
    }



    /***
     * 按钮点击事件处理
     * @param afterDoOperationEventArgs  参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Failed operations leave the page unchanged; every branch below runs only on success.
        if (operationResult.isSuccess()) {
            // The record is read again here rather than kept from afterBindData, so each operation
            // sees its current state.
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            //表单标识
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper((String) formShowParameter.getCustomParam("billFormId"));
            //人员档案Id
            DynamicObject dynamicObject = hrBaseServiceHelper.queryOne((Long) formShowParameter.getCustomParam("fileId"));
            // Switches to approval-form mode by loading soebs_appedirecord into the same container
            // that showRelatedPage uses, which replaces the dynamic page shown there.
            if (HRStringUtils.equals(operateKey, "changeapproval")) {
                // 添加当前模式
                Label nameLabel = this.getView().getControl("labelap");
                nameLabel.setText(ResManager.loadKDString("当前模式：任免审批表", "CadreFileListPlugin_8",
                        "sihc-soebs-formplugin", new Object[0]));
                BaseShowParameter pageFormShowParameter = new BaseShowParameter();
                pageFormShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
                pageFormShowParameter.getOpenStyle().setTargetKey("flexpanelap1");
                pageFormShowParameter.setFormId("soebs_appedirecord");
                // The approval page receives only the person id and employee id, plus resource
                // "0", the same three keys the export branches build.
                pageFormShowParameter.setCustomParam("personid", dynamicObject.getLong("person.id"));
                pageFormShowParameter.setCustomParam("employeeid", dynamicObject.getLong("employee.id"));
                pageFormShowParameter.setCustomParam("resource", "0");
                this.getView().showForm(pageFormShowParameter);
            }
            // Restores full-information mode by running showRelatedPage again with the cnfId from
            // the form parameters, as afterBindData does.
            if (HRStringUtils.equals(operateKey, "changecadre")) {
                // 添加当前模式
                Label nameLabel = this.getView().getControl("labelap");
                nameLabel.setText(ResManager.loadKDString("当前模式：全信息集", "CadreFileListPlugin_9",
                        "sihc-soebs-formplugin", new Object[0]));
                Long cnfId = (Long) formShowParameter.getCustomParam("cnfId");
                //显示页面(多视图配置方案)
                this.showRelatedPage(dynamicObject, cnfId);
            }
            // The certificate check comes first because verifyCert throws KDBizException when the
            // check fails, which stops the branch before any file is built or downloaded.
            if (HRStringUtils.equals(operateKey, "donothing_approval")) {
                // 导出Lrmx文件
                this.verifyCert(new DynamicObject[]{dynamicObject}, ResManager.loadKDString("导出任免审批表(*.lrmx)",
                        "CadreFileDetailPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                // A one-person list holding the person id, employee id and resource "0" is turned
                // into Person objects, and AppointEditorHelper builds the download link for the
                // lrmx file from them.
                List<Map<String, Object>> personList = Lists.newArrayListWithExpectedSize(16);
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
                map.put("personid", dynamicObject.getLong("person.id"));
                map.put("employeeid", dynamicObject.getLong("employee.id"));
                map.put("resource", "0");
                personList.add(map);
                List<Person> personObject = AppointEditorHelper.getPersonObject(personList);
                String downLoadUrl = AppointEditorHelper.appointEditorUrl(personObject);
                this.getView().download(downLoadUrl);
            }
            // The docx export runs the same certificate check with its own operation name, then
            // saves an edit record for the person before it asks for the Word file.
            if (HRStringUtils.equals(operateKey, "donothing_approvaldoc")) {
                this.verifyCert(new DynamicObject[]{dynamicObject}, ResManager.loadKDString("导出任免审批表(*.docx)",
                        "CadreFileDetailPlugin_1", "sihc-soebs-formplugin", new Object[0]));
                // 导出word文件
                List<Map<String, Object>> personList = Lists.newArrayListWithExpectedSize(16);
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
                map.put("personid", dynamicObject.getLong("person.id"));
                map.put("employeeid", dynamicObject.getLong("employee.id"));
                map.put("resource", "0");
                personList.add(map);
                List<Person> personObject = AppointEditorHelper.getPersonObject(personList);
                AppEdiRecordApplication appEdiRecordApplication = new AppEdiRecordApplication();
                appEdiRecordApplication.batchSaveAppEdiRecordList(personObject);
                String wordUrl = AppointEditorHelper.appointEditorWordUrl(personObject);
                // An empty Word link gives a tip instead of a download; the edit record has
                // already been saved by then.
                if(HRStringUtils.isNotEmpty(wordUrl)){
                    this.getView().download(wordUrl);
                }else{
                    this.getView().showTipNotification("Word生成失败，如需下载Word文件，请联系管理员。");
                }
            }
        }
    }



    /**
     * One certificate service instance is fetched once from ServiceFactory and shared by every
     * instance of this plugin.
     */
    private static final ISIHCCertApplicationService CERT_SERVICE = ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);

    /**
     * 证书校验
     * @param dynamicObjects 校验对象
     * @param operateName 操作名称
     */
    private void verifyCert(DynamicObject[] dynamicObjects,String operateName) {
        // Collects the person.personindexid of each object in array order; each export passes a
        // single record, so the list holds one id.
        List<Long> pidList = Arrays.stream(dynamicObjects)
                .map(dy -> dy.getLong("person.personindexid"))
                .collect(Collectors.toList());
        // The check covers the entity soebs_cadrefile with a fixed code string, and operateName is
        // the localized export name that appears in the log and the service's messages.
        CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertByPid("358CTM781OMD", "soebs_cadrefile", pidList, operateName);
        logger.info("CadreFileDetailPlugin.verifyCert pid:{}, operate:{} ,result:{}", pidList, operateName, certResDTO);
        // 成功提醒
        if (certResDTO != null) {
            String result = certResDTO.getResult();
            if (HRStringUtils.equals(result, "WARNING") || HRStringUtils.equals(result, "EXCEED")) {
                this.getView().showTipNotification(certResDTO.getMessage());
            }
        }
        // 失败提醒
        if (certResDTO != null && !certResDTO.getSuccess()) {
            throw new KDBizException(certResDTO.getMessage());
        }
    }

    /**
     * 加载对应的动态页面
     * @param dynamicObject 人员档案对象
     * @param cnfId 字段配置id
     */
    private void showRelatedPage(DynamicObject dynamicObject, Long cnfId) {
        IFormView view = this.getView();
        // cacheJsonStr builds the configuration map and serializes it to JSON; parsing it back
        // here gives a map of plain lists and maps that can be edited.
        String cnfStr = this.cacheJsonStr(cnfId);
        Map<String, Object> infoGroupConfig = (Map) SerializationUtils.fromJsonString(cnfStr, Map.class);
        // With no configuration the page is not opened; the user sees an error and the container
        // keeps whatever it showed before.
        if (infoGroupConfig == null || infoGroupConfig.size() == 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("程序异常，请联系管理员。",
                    "CadreFileListPlugin_4", "sihc-soebs-formplugin"));
            return;
        }
        MultiViewTempService.getInstance().getInfoGroupAuthList(infoGroupConfig);
        //表单标识
        String billFormId = (String)getView().getFormShowParameter().getCustomParam("billFormId");
        //人员档案暂存添加离职跟踪页签
        if(HRStringUtils.equals(billFormId,"soebs_cadrefilesnap")){
            //是否开启离职跟踪
            boolean isTrackEmpInfo = ServiceFactory.getService(CadreInfoConfQueryService.class).isTrackEmpInfo();
            //是否是离任
            boolean isDepart = HRStringUtils.equals("1786390237266628608",dynamicObject.getString("quittype.id"));
            //是否具有离职跟踪权限
            boolean hasPer = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soecadm", "soecs_cadrerestrack", "47150e89000000ac");
            // The departure-tracking tab is added only when tracking is enabled in configuration,
            // the record's quittype id equals the fixed id, and the user has the permission item
            // on soecs_cadrerestrack in soecadm.
            if(isTrackEmpInfo && isDepart && hasPer){
                List<Map<String, Object>> tabEntrys = (List)infoGroupConfig.get("tabentry");
                Map<String, Object> trackEmpInfo = Maps.newLinkedHashMapWithExpectedSize(16);
                trackEmpInfo.put("dialogpagenumber", "soecs_cadrerestrack");
                trackEmpInfo.put("groupname", ResManager.loadKDString("干部离职追踪", "CadreFileListPlugin_20", "sihc-soebs-formplugin", new Object[0]));
                trackEmpInfo.put("targetkey", "1006_S");
                trackEmpInfo.put("pagenumber", "soecs_cadrerestrack");
                trackEmpInfo.put("mappingFormid", "soecs_cadrerestrack");
                trackEmpInfo.put("seq","2");
                // Inserting at index 1 makes this the second tab, which matches seq "2"; for
                // example, tabs [A, B] become [A, track, B], so the first tab, used for currpage
                // below, is unchanged.
                tabEntrys.add(1,trackEmpInfo);
            }
        }
        FormShowParameter pageFormShowParameter = new FormShowParameter();
        List<Map<String, Object>> tabEntryList = (List)infoGroupConfig.get("tabentry");
        List<Map<String, Object>> headEntryList = (List)infoGroupConfig.get("headentity");
        // Tab and header configurations go to the child page as JSON strings, so any tab added
        // above is included in tabentryparam.
        pageFormShowParameter.setCustomParam("tabentryparam", SerializationUtils.toJsonString(tabEntryList));
        pageFormShowParameter.setCustomParam("headentryparam", SerializationUtils.toJsonString(headEntryList));
        pageFormShowParameter.setCustomParam("cnfid", cnfId);
        // The child opens on the first tab's targetkey; with no tabs, currpage is left unset.
        if (CollectionUtils.isNotEmpty(tabEntryList)) {
            pageFormShowParameter.setCustomParam("currpage", tabEntryList.get(0).get("targetkey"));
        }
        pageFormShowParameter.setCustomParam("erfileid", dynamicObject.getLong("id"));
        pageFormShowParameter.setCustomParam("erfiletype", infoGroupConfig.get("erfiletype"));
        pageFormShowParameter.setCustomParam("filetype", infoGroupConfig.get("filetype"));
        pageFormShowParameter.setCustomParam("filetypenumber", infoGroupConfig.get("filetypenumber"));
        pageFormShowParameter.setCustomParam("preview", null);
        pageFormShowParameter.setCustomParam("type", "tabentry");
        // For a snapshot, SoeBsMultiViewSnapHelper adds snapshot data for the fileId to the
        // child's parameters.
        if("soebs_cadrefilesnap".equals(billFormId)){
            Long fillId = (Long)this.getView().getFormShowParameter().getCustomParam("fileId");
            SoeBsMultiViewSnapHelper.setFileSnapData(fillId,pageFormShowParameter);
        }
        pageFormShowParameter.setCustomParam("billFormId", billFormId);
        // businessstatus is passed only for the live cadre file, the same entity whose status
        // beforeDoOperation checks.
        if("soebs_cadrefile".equals(billFormId)){
            pageFormShowParameter.setCustomParam("businessstatus", dynamicObject.getString("businessstatus"));
        }
        this.setCommonCustomParam(pageFormShowParameter, view, dynamicObject);
        pageFormShowParameter.setCustomParam("isOnlyView", view.getFormShowParameter().getCustomParam("isOnlyView"));
        pageFormShowParameter.setCustomParam("fileId", view.getFormShowParameter().getCustomParam("fileId"));
        pageFormShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        pageFormShowParameter.getOpenStyle().setTargetKey("flexpanelap1");
        pageFormShowParameter.setFormId("soebs_dynfilepage");
        // The parent view is read here without a null check, and its cancelDataRight flag goes to
        // the child as isCancelDataRight, so both forms see the same state.
        boolean cancelDataRight = this.getView().getParentView().getFormShowParameter().isCancelDataRight();
        logger.info("CadreFileDetailPlugin showRelatedPage cancelDataRight:{}",cancelDataRight);
        pageFormShowParameter.setCustomParam("isCancelDataRight",cancelDataRight);
        this.getView().showForm(pageFormShowParameter);
    }

    private String cacheJsonStr(Long cnfId) {
        // 根据多视图配置字段配置id获取对应配置规则
        HRBaseServiceHelper configHelper = new HRBaseServiceHelper("soebs_multiviewconfig");
        // Loads the multi-view configuration record with the given cnfId; the map below is built
        // from its fields and entries.
        DynamicObject cnfDy = configHelper.loadDynamicObject(new QFilter("id", "=", cnfId));
        Map<String, Object> infoGroupConfig = new HashMap(16);
        infoGroupConfig.put("number", cnfDy.getString("number"));
        infoGroupConfig.put("name", cnfDy.getString("name"));
        infoGroupConfig.put("filetype", cnfDy.getString("erfiletype.name"));
        // filetypenumber is given the configuration's own number, the same value stored under
        // number.
        infoGroupConfig.put("filetypenumber", cnfDy.getString("number"));
        DynamicObjectCollection groupEntity = cnfDy.getDynamicObjectCollection("groupentity");
        // Group entries are parsed into the map for the "pc" client only when the configuration
        // has at least one group row.
        if (!groupEntity.isEmpty()) {
            PageRegConfigService.getInstance().parsePageRegConfigMainMap(infoGroupConfig, groupEntity, "pc");
        }
        // 页头字段配置整理
        parsePageRegConfigHeadMap(infoGroupConfig, cnfDy);
        // modifytime is added as a string next to the group and header data.
        infoGroupConfig.put("modifytime", cnfDy.getString("modifytime"));
        if (infoGroupConfig == null || infoGroupConfig.size() == 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("获取多视图配置信息失败。",
                    "CadreFileListPlugin_5", "sihc-soebs-formplugin"));
            logger.info("CadreFileListPlugin cacheJsonStr cacheJsonStrEmpty", cnfId);
            return null;
        }
        // The map and this form's show parameter are wrapped in SideBarDataDTO for
        // CardExtCommon.reSetSideBarData; the JSON is taken from the DTO afterwards, so
        // showRelatedPage receives whatever configuration the DTO then holds.
        SideBarDataDTO sideBarDataDTO = new SideBarDataDTO(infoGroupConfig, this.getView().getFormShowParameter());
        (new CardExtCommon()).reSetSideBarData(sideBarDataDTO);
        String cacheStr = SerializationUtils.toJsonString(sideBarDataDTO.getInfoGroupConfig());
        return cacheStr;
    }


    /**
     * 整理页头字段配置
     * @param dbInfo 传入字段配置map
     * @param cnfDy 字段配置对象
     */
    private void parsePageRegConfigHeadMap(Map<String, Object> dbInfo, DynamicObject cnfDy) {

        // Builds one map per header row, in row order, for showRelatedPage to send as
        // headentryparam.
        List<Map<String, Object>> list = new ArrayList<>();

        DynamicObjectCollection headEntity = cnfDy.getDynamicObjectCollection("headentity");

        for (DynamicObject head : headEntity) {

            Map<String, Object> headMap = new HashMap<>(16);

            DynamicObject dynamicObject = head.getDynamicObject("fieldname");

            // A row with no fieldname still adds an empty map, so the list always has as many
            // entries as headentity has rows; for example, 3 rows, one of them blank, give 3 maps.
            if (dynamicObject != null) {
                headMap.put("number", dynamicObject.getString("number"));
                headMap.put("name", dynamicObject.getString("name"));
                headMap.put("configurable", dynamicObject.getBoolean("configurable"));
                headMap.put("source", dynamicObject.getString("source.number"));
                headMap.put("istagshow", dynamicObject.getBoolean("istagshow"));
                // The edit and audit flags come from the header row itself, while the other keys
                // come from the referenced field record.
                headMap.put("isedit", head.getBoolean("headisedit"));
                headMap.put("isaudit", head.getBoolean("headisaudit"));
            }

            list.add(headMap);
        }

        // The list is stored under headentity, the key showRelatedPage reads back after the JSON
        // round trip.
        dbInfo.put("headentity", list);
    }

    /**
     * Passes person-related context to the child page: name, adminorgid, empentrel, cmpemp and
     * empposrel are copied from this view's parameters, while the person, employee and depemp ids
     * come from the loaded record.
     */
    public void setCommonCustomParam(FormShowParameter formShowParameter, IFormView view, DynamicObject dynamicObject) {
        formShowParameter.setCustomParam("name", view.getFormShowParameter().getCustomParam("name"));
        formShowParameter.setCustomParam("adminorgid", view.getFormShowParameter().getCustomParam("adminorgid"));
        formShowParameter.setCustomParam("empentrel", view.getFormShowParameter().getCustomParam("empentrel"));
        formShowParameter.setCustomParam("person", dynamicObject.getLong("person.id"));
        formShowParameter.setCustomParam("employee", dynamicObject.getLong("employee.id"));
        formShowParameter.setCustomParam("depemp", dynamicObject.getLong("depemp.id"));
        formShowParameter.setCustomParam("cmpemp", view.getFormShowParameter().getCustomParam("cmpemp"));
        formShowParameter.setCustomParam("empposrel", view.getFormShowParameter().getCustomParam("empposrel"));
    }

}
