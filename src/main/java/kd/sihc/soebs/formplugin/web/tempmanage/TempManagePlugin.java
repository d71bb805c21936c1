/*
 * Drives the edit form for document templates whose layout depends on the selected use scene,
 * keeping the rich-text editor, background picture and element entry rows in step with that scene.
 * Binding and scene changes go through setTemplateContentShow, which sets visibility and editor
 * text, and, for the OUTMESSAGE_KEY scene, setTemplateContentData, which rebuilds the element
 * rows. Clicks on generated label controls insert "{variable}" placeholders into the editor or
 * into a row's copywriting. The preview link merges the template with the rows through a parser
 * and caches the result before opening a modal preview form. Saving checks content length and, for
 * the OUTMESSAGE_KEY scene, asks for confirmation through a confirm callback that reruns the save.
 */
package kd.sihc.soebs.formplugin.web.tempmanage;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.sihc.soecadm.extpoint.ITempManageService;
import kd.sdk.sihc.soecadm.extpoint.impl.TempManageServiceImpl;
import kd.sihc.soebs.business.application.service.tempmanage.ITempManageParser;
import kd.sihc.soebs.business.application.service.tempmanage.TempManageApplicationService;
import kd.sihc.soebs.business.queryservice.TempManageQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.TempManageConstants;
import kd.sihc.soebs.common.enums.TempManageEnum;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Implements TempManageConstants so that OUTMESSAGE_KEY and PUBLICITY_KEY can be used unqualified,
 * and BeforeF7SelectListener so this plugin can filter the docbgpic and adminorg lookups itself.
 */
public class TempManagePlugin extends HRDataBaseEdit implements BeforeF7SelectListener, TempManageConstants {

    private static Log LOG = LogFactory.getLog(TempManagePlugin.class);

    /**
     * A single static query service shared by all plugin instances; it is used to load a scene's
     * initial format and to resolve variable names for clicked labels.
     */
    private static final TempManageQueryService tempManageQueryService =
        (TempManageQueryService) ServiceFactory.getService(TempManageQueryService.class);

    /**
     * Per-form map from element name to copywriting text used to render the preview. Entries are
     * only added or overwritten, never removed, so keys from an earlier preview stay in the map.
     */
    private Map<String, String> LABEL_VARIABLE_MAP = Maps.newHashMap();

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // previewlbl does not start with "label", so it is registered here directly rather than
        // through onGetControl.
        addClickListeners("previewlbl");

        BasedataEdit docBgPic = (BasedataEdit)this.getView().getControl("docbgpic");
        // Routes the background picture lookup to beforeF7Select, where it is narrowed to the
        // creating organisation.
        docBgPic.addBeforeF7SelectListener(this);

        BasedataEdit adminorg = this.getView().getControl("adminorg");
        // Routes the administrative organisation lookup to beforeF7Select, where rows already in
        // the entry and organisations outside the user's permission are filtered out.
        adminorg.addBeforeF7SelectListener(this);

        addItemClickListeners("advcontoolbarap");
    }

    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
        // The Boolean is unboxed in the if below, so a null value would fail there.
        Boolean isSysPreset = this.getModel().getDataEntity().getBoolean("issyspreset");
        if(isSysPreset){
            // Preset templates lose the modify button; no other control changes here.
            this.getView().setVisible(false, new String[]{"bar_modify"});
        }
    }

    /**
     * Shows the scopeapply combo and makes it mandatory only when a scene is set and its id equals
     * OUTMESSAGE_KEY; with no scene both are turned off.
     */
    private void scopeApplyShow(){
        DynamicObject useSceneDynObj = (DynamicObject)this.getModel().getDataEntity().getDynamicObject("usescene");

        ComboEdit scopeApply = this.getView().getControl("scopeapply");
        boolean outMessageFlag = useSceneDynObj != null && OUTMESSAGE_KEY.equals(useSceneDynObj.getLong("id"));
        this.getView().setVisible(outMessageFlag, new String[]{"scopeapply"});
        scopeApply.setMustInput(outMessageFlag);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        DynamicObject useSceneDynObj = (DynamicObject) this.getModel().getDataEntity().getDynamicObject("usescene");
        // Runs before the status checks so the editor text, panels and label data for the stored
        // scene are in place first.
        this.setTemplateContentShow(useSceneDynObj);
        // Loading content while binding would otherwise mark the record as changed, which a user
        // would see as unsaved edits on a form they have not touched.
        this.getModel().setDataChanged(false);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();

        // In edit mode the organisation and scene are locked, because changing the scene rebuilds
        // the element rows and template text.
        if (OperationStatus.EDIT.equals(status)) {
            this.getView().setEnable(Boolean.FALSE, new String[] {"admorg", "usescene"});
            this.getView().setEnable(Boolean.TRUE, new String[] {"temflexpanelap", "richtextflex"});
        } else if (OperationStatus.VIEW.equals(status)) {
            this.getView().setEnable(Boolean.FALSE, new String[] {"temflexpanelap"});
            this.getView().setEnable(Boolean.FALSE, new String[] {"richtextflex"});

        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String propertyName = propertyChangedArgs.getProperty().getName();
        // A changed organisation clears the chosen background picture.
        if ("admorg".equals(propertyName)) {
            this.getModel().setValue("docbgpic", null);
        }
        if ("usescene".equals(propertyName)) {
            DynamicObject useSceneDynObj = (DynamicObject) this.getModel().getDataEntity().getDynamicObject("usescene");
            // Clearing the saved style text first makes setTemplateContentShow fall back to the
            // new scene's initial format instead of showing the old scene's content.
            this.getModel().setValue("stylerichtext_tag",null);
            this.setTemplateContentShow(useSceneDynObj);
            // Rebuilds the element rows only for the OUTMESSAGE_KEY scene; for other scenes the
            // rows are left as they are.
            this.setTemplateContentData(useSceneDynObj);

        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // Only the save operation is checked; other operations pass straight to the base plugin.
        if (HRStringUtils.equals("save", operateKey)) {
            RichTextEditor richText = this.getView().getControl("initformatrichtext");
            Object styleRich = this.getModel().getDataEntity().get("stylerichtext_tag");
            // When the editor text is null, the length limit is applied to the stored style text
            // instead. With 50001 characters the save is cancelled with a tip; with 50000 it
            // passes.
            if (richText.getText()== null && styleRich != null) {
                if (styleRich.toString().length() > 50000) {
                    this.getView().showTipNotification(ResManager.loadKDString("模板内容不能超过%s个字符。", "TempManagePlugin_0", "sihc-soebs-formplugin", new Object[]{Integer.valueOf(50000)}));
                    args.setCancel(true);
                    return;
                }
            }else if (richText.getText() != null) {
                if (richText.getText().length() > 50000) {
                    this.getView().showTipNotification(ResManager.loadKDString("模板内容不能超过%s个字符。", "TempManagePlugin_0", "sihc-soebs-formplugin", new Object[]{Integer.valueOf(50000)}));
                    args.setCancel(true);
                    return;
                }else {
                    // Copies the editor text into stylerichtext_tag so the saved record holds
                    // exactly what was on screen.
                    this.getView().getModel().setValue("stylerichtext_tag",richText.getText());
                }
            }
            DynamicObject useSceneDynObj = (DynamicObject)this.getModel().getDataEntity().getDynamicObject("usescene");
            // Reads the scene id, so a scene must be set by the time a save reaches this point.
            if (OUTMESSAGE_KEY.equals(useSceneDynObj.getLong("id"))) {
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
                OperateOption option = op.getOption();
                // "1" marks a save started by confirmCallBack after the user accepted; any other
                // value, including the "" default, means the prompt has not been answered yet.
                String isConfirmSaveVal = option.getVariableValue("isConfirmSave", "");
                if (entryEntity.stream().anyMatch(dy -> HRStringUtils.isEmpty(dy.getString("copywriting")))
                        && !HRStringUtils.equals(isConfirmSaveVal, "1")) {
                    // Cancels this save and asks first; only if the user accepts does
                    // confirmCallBack start a second save carrying isConfirmSave, which skips this
                    // branch.
                    args.setCancel(true);
                    option.removeVariable("isConfirmSave");
                    ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("copywriting_has_empty", this);
                    getView().showConfirm(ResManager.loadKDString("部分元素的“文案”未填写，确定要保存吗？", "TempManagePlugin_1", "sihc-soebs-formplugin", new Object[0]), MessageBoxOptions.OKCancel, confirmCallBackListener);
                }
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only the callback id set in beforeDoOperation with a Yes result reruns the save; any
        // other result leaves the form unsaved.
        if (HRStringUtils.equals(callBackId, "copywriting_has_empty") && result == MessageBoxResult.Yes) {
            OperateOption option = OperateOption.create();
            // A fresh option carrying the flag lets the rerun pass the empty-copywriting check in
            // beforeDoOperation.
            option.setVariableValue("isConfirmSave", "1");
            this.getView().invokeOperation("save", option);
        }
    }

    /**
     * Called for both lookups registered in registerListener and branches on the property name.
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if ("docbgpic".equals(name)) {
            this.showDocBgPicF7(beforeF7SelectEvent);
        } else if ("adminorg".equals(name)) {
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("appadmorgentry");
            if (ObjectUtils.isNotEmpty(entryEntity)) {
                // Collects the ids of organisations already listed in appadmorgentry so the lookup
                // cannot offer them again.
                List<Long> collect = entryEntity.stream().map(dynamicObject -> dynamicObject.getLong("adminorg.id")).collect(Collectors.toList());
                ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
                List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
                qFilters.add(new QFilter("id", "not in", collect));
            }
            // Asks the HR permission service for the organisations this user may manage on this
            // form. When the returned list is empty no in-filter is added, so only the exclusion
            // filter above narrows the lookup.
            Object[] permParams = new Object[]{RequestContext.get().getCurrUserId(), "soebs", "soebs_temmanage", "47150e89000000ac", "admorg", Collections.emptyMap()};
            AuthorizedOrgResult result = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getUserAdminOrgs", permParams);
            List<Long> hasPermOrgs = result.getHasPermOrgs();
            if (ObjectUtils.isNotEmpty(hasPermOrgs)) {
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", hasPermOrgs));
            }

        }
    }

    /**
     * Swaps the background picture lookup to its own list form and, when the record has a creating
     * organisation, shows only pictures created by that organisation. A zero id adds no filter.
     */
    private void showDocBgPicF7(BeforeF7SelectEvent beforeF7SelectEvent) {
        ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        showParameter.setBillFormId("soebs_docbackpicf7");
        List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
        long orgId = this.getModel().getDataEntity().getLong("createorg_id");
        if (orgId != 0L) {
            qFilters.add(new QFilter("createorg.id", "=", orgId));
        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        // Custom form parameters are passed to the parser along with the label map.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        IAppCache iAppCache;
        DynamicObjectCollection dynObjColl;
        DynamicObject useSceneDynObj =(DynamicObject) this.getModel().getDataEntity().getDynamicObject("usescene");
        if ("previewlbl".equals(control.getKey())) {
            // App-level cache that receives the rendered preview under the key "emailtemplate",
            // written just before the preview form is opened.
            iAppCache = AppCache.get("tsc_tsrbd_msgtemplate");
            // Reads the entry rows including their current edits so the preview reflects unsaved
            // changes.
            dynObjColl = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < dynObjColl.size(); i++) {
                // rows 4 to 7 hold the appointment and removal elements
                if (i < 8 && i > 3) {
                    stringBuilder.append("<p>{").append(((DynamicObject)dynObjColl.get(i)).getString("element")).append("}</p>");
                }
                // Every row, whatever its index, adds its element name as a key and its
                // copywriting as the value.
                LABEL_VARIABLE_MAP.put(((DynamicObject)dynObjColl.get(i)).getString("element"), ((DynamicObject)dynObjColl.get(i)).getString("copywriting"));
            }
            // Uses the picture's picturefield path, or "" when no picture is chosen, as the
            // backgroundimage variable.
            String picPath = this.getModel().getDataEntity().getDynamicObject("docbgpic") != null ? this.getModel().getDataEntity().getDynamicObject("docbgpic").getString("picturefield") : "";
            LOG.info("TemManage.updateSceneContent.picPath:{}", picPath);
            LABEL_VARIABLE_MAP.put("backgroundimage", picPath);
            // appandreminfo is the concatenation of rows 4 to 7, for example an element "E" gives
            // "<p>{E}</p>".
            LABEL_VARIABLE_MAP.put("appandreminfo", stringBuilder.toString());
            RichTextEditor richText = this.getView().getControl("initformatrichtext");
            String documentTemplate = richText.getText();
            if (ObjectUtils.isEmpty(documentTemplate)) {
                // With an empty editor the preview falls back to the scene's initial format from
                // the query service, so the preview still renders.
                documentTemplate = tempManageQueryService.queryInitFormat(useSceneDynObj.getLong("id"));
            }
            LOG.info("TempManagePlugin.click.documentTemplate->{}", documentTemplate);
            // The parser is always looked up with OUTMESSAGE_KEY, whatever scene the record has.
            ITempManageParser temManageParser = (ITempManageParser)ServiceFactory.getService(TempManageEnum.getValue(String.valueOf(OUTMESSAGE_KEY)));
            String emailContent = temManageParser.parseMessage(documentTemplate, customParams, LABEL_VARIABLE_MAP,dynObjColl);
            LOG.info("TempManagePlugin.click.emailContent->{}", emailContent);
            iAppCache.put("emailtemplate", emailContent);
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("soebs_tempreview_ext");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(showParameter);
        } else if (control.getKey().startsWith("labelpub_")) {
            // Keys have the form "labelpub_<field>"; the part after the first underscore is the
            // field used to look up the variable name, and only the first result is used.
            String[] splitString = control.getKey().split("_");
            DynamicObject[] dynamicObjects = tempManageQueryService.queryVariablesNameByField(splitString[1], useSceneDynObj.getLong("id"));
            this.setRichTextClickLabel(dynamicObjects[0].getString("name"));
        } else if (control.getKey().startsWith("labelmes_")) {
            int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            // Rows 0, 1, 8 and 9 hold preset copywriting and are disabled in
            // setTemplateContentShow, so label clicks while one of them is current are ignored.
            if (rowIndex == 0 || rowIndex == 1 || rowIndex == 8 ||rowIndex == 9) {
                return;
            }
            String[] splitString = control.getKey().split("_");
            DynamicObject[] dynamicObjects = tempManageQueryService.queryVariablesNameByField(splitString[1], useSceneDynObj.getLong("id"));
            // Appends the placeholder to the copywriting of the current row rather than replacing
            // it.
            this.setMultiTextClickLabel(rowIndex, dynamicObjects[0].getString("name"),"copywriting");
        }

    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        String key = args.getKey();
        // Label controls are created on demand as Vector controls with this plugin as click
        // listener, so generated keys such as "labelpub_..." and "labelmes_..." reach click
        // without being registered one by one.
        if (key.startsWith("label")) {
            Vector vector = new Vector();
            vector.setKey(key);
            vector.setView(this.getView());
            vector.addClickListener(this);
            args.setControl(vector);
        }

    }

    /**
     * With no scene, hides every content panel and clears the label data and element rows. For
     * PUBLICITY_KEY and OUTMESSAGE_KEY it shows that scene's panels and disables the copywriting
     * cells that must not be edited; for any other scene only the variable labels are updated. In
     * both handled scenes the editor shows the saved style text if present, otherwise the scene's
     * initial format.
     */
    private void setTemplateContentShow(DynamicObject useSceneDynObj) {
        if (useSceneDynObj == null) {
            this.getView().setVisible(Boolean.FALSE, new String[] {"docbgpic", "temcontentflex", "entityflex","richtextflex"});
            TempManageApplicationService.getInstance().clearTempVariablesLabelData(this.getView());
            this.getView().getModel().deleteEntryData("entryentity");
        } else {
            TempManageApplicationService.getInstance().updateTempVariablesLabel(this.getView(), useSceneDynObj);

            RichTextEditor richText = this.getView().getControl("initformatrichtext");
            String styleRichText = (String) this.getView().getModel().getDataEntity().getString("stylerichtext_tag");
            Control picControl = this.getView().getControl("docbgpic");
            BasedataEdit picBaseData = (BasedataEdit)picControl;
            if (PUBLICITY_KEY.equals(useSceneDynObj.getLong("id"))) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"temcontentflex","richtextflex"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"docbgpic", "entityflex"});
                // The publicity scene does not use a background picture, so any chosen value is
                // cleared and the field stops being mandatory.
                this.getModel().setValue("docbgpic", null);
                picBaseData.setMustInput(false);
                // Rows 4 to 7 are the appointment and removal elements whose text is built from
                // their element names during preview, so their copywriting is locked.
                this.getView().setEnable(Boolean.FALSE, 4, new String[] {"copywriting"});
                this.getView().setEnable(Boolean.FALSE, 5, new String[] {"copywriting"});
                this.getView().setEnable(Boolean.FALSE, 6, new String[] {"copywriting"});
                this.getView().setEnable(Boolean.FALSE, 7, new String[] {"copywriting"});
                if(StringUtils.isEmpty(styleRichText)){
                    String richTextString = tempManageQueryService.queryInitFormat(useSceneDynObj.getLong("id"));
                    richText.setText(richTextString);
                }else{
                    richText.setText(styleRichText);
                }
            } else if (OUTMESSAGE_KEY.equals(useSceneDynObj.getLong("id"))) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"docbgpic", "temcontentflex", "entityflex"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"richtextflex"});
                // Rows 0, 1, 8 and 9 receive fixed "{element}" copywriting in
                // setTemplateContentData and are locked so it cannot be edited.
                this.getView().setEnable(Boolean.FALSE, 0, new String[]{"copywriting"});
                this.getView().setEnable(Boolean.FALSE, 1, new String[]{"copywriting"});
                this.getView().setEnable(Boolean.FALSE, 8, new String[]{"copywriting"});
                this.getView().setEnable(Boolean.FALSE, 9, new String[]{"copywriting"});
                if(StringUtils.isEmpty(styleRichText)){
                    String richTextString = tempManageQueryService.queryInitFormat(useSceneDynObj.getLong("id"));
                    richText.setText(richTextString);
                }else{
                    richText.setText(styleRichText);
                }
            }

        }
    }

    /**
     * Recreates the element rows for the OUTMESSAGE_KEY scene: ten fixed rows followed by one row
     * for each entry supplied by an ITempManageService extension, with TempManageServiceImpl as
     * the default implementation.
     */
    private void setTemplateContentData(DynamicObject useSceneDynObj){
        if (useSceneDynObj != null && OUTMESSAGE_KEY.equals(useSceneDynObj.getLong("id"))) {
            this.getView().getModel().deleteEntryData("entryentity");

            HRPluginProxy<ITempManageService> proxy = HRPlugInProxyFactory.create(new TempManageServiceImpl(),
                    ITempManageService.class, "kd.sdk.sihc.soecadm.extpoint.ITempManageService",
                    null);
            List<Map<String, String>> lists = proxy.callReplaceIfPresent(service ->{
                ITempManageService plugin = (ITempManageService) service;
                // Extension elements come from the first map of the returned list; its keys become
                // element names and its values copywriting.
                if(null != plugin){
                    return plugin.addElementAndParams();
                }
                return null;
            });
            int entryEntitySize = 10;
            Map<String, String> params = Maps.newHashMapWithExpectedSize(10);
            if(!lists.isEmpty()&&!lists.get(0).isEmpty()){
                params  = lists.get(0);
                // Each extension entry adds a row; for example two entries give 12 rows, filled at
                // indexes 10 and 11.
                entryEntitySize += params.size();
            }
            this.getView().getModel().batchCreateNewEntryRow("entryentity",entryEntitySize);

            // The ten localized element names are joined with commas and then split, so their
            // order fixes row indexes 0 to 9 that the rest of the plugin relies on.
            String elementNames =
                ResManager.loadKDString("发文文号", "TempPreviewPlugin_14", "sihc-soebs-formplugin", new Object[0]) + "," +
                    ResManager.loadKDString("发文标题", "TempPreviewPlugin_15", "sihc-soebs-formplugin", new Object[0]) + ","
                    + ResManager.loadKDString("主办单位", "DispatchManageImpl_1", "sihc-soebs-business", new Object[0]) + ","
                    + ResManager.loadKDString("正文第一句话", "DispatchManageImpl_2", "sihc-soebs-business", new Object[0]) + ","
                    + ResManager.loadKDString("任全职", "TempManagePlugin_2", "sihc-soebs-formplugin", new Object[0]) + ","
                    + ResManager.loadKDString("免全职", "TempManagePlugin_3", "sihc-soebs-formplugin", new Object[0]) + ","
                    + ResManager.loadKDString("任兼职", "TempManagePlugin_4", "sihc-soebs-formplugin", new Object[0]) + ","
                    + ResManager.loadKDString("免兼职", "TempManagePlugin_5", "sihc-soebs-formplugin", new Object[0]) + ","
                    + ResManager.loadKDString("落款单位", "TempPreviewPlugin_16", "sihc-soebs-formplugin", new Object[0]) + ","
                    + ResManager.loadKDString("落款日期", "TempPreviewPlugin_17", "sihc-soebs-formplugin", new Object[0]);
            String[] elements = elementNames.split(",");
            for(int num = 0; num < elements.length; num++){
                this.getModel().setValue("element", elements[num], num);
            }
            int paramCursor = 10;
            for(Map.Entry<String,String> entry :params.entrySet()){
                // An empty key or value leaves that cell blank, but the cursor still moves on so
                // each entry keeps its own row.
                if (HRStringUtils.isNotEmpty(entry.getKey())){
                    this.getModel().setValue("element", entry.getKey(), paramCursor);
                }
                if (HRStringUtils.isNotEmpty(entry.getValue())){
                    this.getModel().setValue("copywriting", entry.getValue(), paramCursor);
                }
                paramCursor++;
            }
            // The four preset rows get copywriting that is their own element name in braces.
            this.getModel().setValue("copywriting", "{" +
                ResManager.loadKDString("发文文号", "TempPreviewPlugin_14", "sihc-soebs-formplugin", new Object[0]) +
                "}", 0);
            this.getModel().setValue("copywriting",  "{" +
                ResManager.loadKDString("发文标题", "TempPreviewPlugin_15", "sihc-soebs-formplugin", new Object[0]) +
                "}", 1);
            this.getModel().setValue("copywriting",  "{" +
                    ResManager.loadKDString("落款单位", "TempPreviewPlugin_16", "sihc-soebs-formplugin", new Object[0]) +
                    "}", 8);
            this.getModel().setValue("copywriting",  "{" +
                    ResManager.loadKDString("落款日期", "TempPreviewPlugin_17", "sihc-soebs-formplugin", new Object[0]) +
                    "}", 9);
        }
    }

    /**
     * Sends the placeholder to the client so insertText inserts it into the rich-text editor.
     */
    private void setRichTextClickLabel(String variateName) {
        String variableValue = "{" + variateName + "}";
        IClientViewProxy proxy = (IClientViewProxy)this.getView().getService(IClientViewProxy.class);
        proxy.invokeControlMethod("initformatrichtext", "insertText", new Object[] {variableValue});
    }

    private void setMultiTextClickLabel(int rowIndex, String variateName,String multiTextEdit) {
        String variableValue = "{" + variateName + "}";
        // Reads the multilingual field without a row index and writes the local text with the
        // placeholder appended to the given row; for example "A" plus variable "B" becomes "A{B}".
        String value = ((OrmLocaleValue)this.getModel().getValue(multiTextEdit)).getLocaleValue();
        this.getModel().setValue(multiTextEdit, value + variableValue, rowIndex);
    }
    @Override
    public void afterCreateNewData(EventObject e) {
        // The creating organisation is resolved in order: the value already on the record, then
        // the SELECT_ORG_ID form parameter, then the current request organisation.
        String createorgId = this.getModel().getDataEntity().getString("createorg.id");
        String orgId = ObjectUtils.isNotEmpty(createorgId) ?
                createorgId: (String) this.getView().getFormShowParameter().getCustomParam("SELECT_ORG_ID");
        if(ObjectUtils.isEmpty(orgId)){
            orgId = String.valueOf(RequestContext.get().getOrgId());
        }
        if(ObjectUtils.isNotEmpty(orgId)){
            // Loads the full organisation record so createorg is set as a base-data object rather
            // than a bare id.
            DynamicObject dynamicObject = HRBaseServiceHelper.create("bos_org").loadSingle(orgId);
            this.getModel().getDataEntity().set("createorg", dynamicObject);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // A successful save switches the form to view status and refreshes, which sends it through
        // beforeBindData again with the view branch.
        if ("save".equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            this.getView().setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");

        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if ("deleteentry".equals(itemKey)) {
            EntryGrid entryGrid = (EntryGrid)this.getControl("appadmorgentry");
            int[] selectRows = entryGrid.getSelectRows();
            // Refuses to delete when every row is selected, so at least one organisation row
            // stays; with three rows, selecting all three shows the tip, selecting two deletes
            // them.
            if (this.getModel().getEntryEntity("appadmorgentry").size() == selectRows.length) {
                this.getView().showTipNotification(ResManager.loadKDString("请至少保留一行数据。", "TempManagePlugin_6", "sihc-soebs-formplugin", new Object[0]));
            } else {
                this.getModel().deleteEntryRows("appadmorgentry", selectRows);
            }
        }

    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
    }
}
