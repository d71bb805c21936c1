/*
 * Edit form for a Word template record. It shows the business template or the print template field
 * depending on the business scenario, and it filters both lookups. It also runs the attachment
 * panel with deferred deletion. The custom delete button only hides a file on the client and
 * records its uid in the page cache. After a successful save, each recorded file is removed,
 * either by dropping an unsaved temp upload from its cache or through the attachment model, and
 * then the record list is cleared. Copying a record re-uploads the source's files as new temp
 * files, and modify or save switch the panel between editable and read-only.
 */
package kd.sihc.soebs.formplugin.web.wordtemplate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachBtnOption;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.AttachmentOperaClickEvent;
import kd.bos.form.control.events.AttachmentOperaClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.common.utils.SihcMetaDataHelper;
import kd.sihc.soebs.business.domain.tempmanage.WordFileTemplateDomainService;
import kd.sihc.soebs.business.domain.tempmanage.WordFileTmpRepository;
import kd.sihc.soebs.business.template.TemplatePluginHelper;
import kd.sihc.soebs.common.constants.WordFileTmpConstants;
import kd.sihc.soebs.common.entity.KeyWordMappingEntryParam;
import kd.sihc.soebs.common.enums.BizScenarioEnum;
import kd.sihc.soebs.common.util.FormBizChangeUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @description: WORD模板编辑界面
 **/
public class WordFileTemplateEdit extends HRDataBaseEdit implements BeforeF7SelectListener, AttachmentOperaClickListener, UploadListener {
    /**
     * Shared temp file cache that holds copied attachment files so the panel can reference them by
     * URL.
     */
    private static final TempFileCache TEMP_FILE_CACHE = CacheFactory.getCommonCacheFactory().getTempFileCache();
    /**
     * 待逻辑删除附件uid 缓存
     */
    public static final String ATT_UID_LOGICAL_DEL = "att_uid_logical_del";

    /**
     * 逻辑删除标识
     */
    public static final String LOGICAL_DEL = "logical_del";

    /**
     * 显示删除按钮
     */
    public static final String BTN_VISIBLE_MODIFY = "1110";
    /**
     * 查看时不显示删除按钮
     */
    public static final String BTN_VISIBLE_VIEW = "1100";
    /**
     * Prefix that is joined with the page id to form the cache key for a JSON map from panel key
     * to uploaded but unsaved attachments.
     */
    private static final String TAMP_ATT_CACHE = "TampAttCache";
    @Override
    public void registerListener(EventObject e) {
        BasedataEdit printTemplate = this.getView().getControl("bosprinttemplate");
        printTemplate.addBeforeF7SelectListener(this);
        BasedataEdit bizTemplate = this.getView().getControl("biztemplate");
        bizTemplate.addBeforeF7SelectListener(this);
        AttachmentPanel attPanel = getAttachmentPanel();
        attPanel.addOperaClickListener(this);
        attPanel.addUploadListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        // Runs the scenario check again on load; when the scenario is empty or unmatched, this
        // also clears both template values.
        templateBaseFieldControl();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // In view status the panel is disabled, so files cannot be added or removed.
        if (OperationStatus.VIEW == status) {
            this.getView().setEnable(Boolean.FALSE, getKey());
        }
    }

    /**
     * 添加删除按钮
     * 在所有附件之后添加删除
     */
    private void addLogicalDelBtn() {
        AttachmentPanel panel = getAttachmentPanel();
        List<Map<String, Object>> attachmentDataList = panel.getAttachmentData();
        // The button is registered only when the panel already has at least one attachment; on an
        // empty panel nothing is added.
        if(CollectionUtils.isNotEmpty(attachmentDataList)){
            List<AttachBtnOption> btnList = new ArrayList<>();
            btnList.add(new AttachBtnOption(LOGICAL_DEL,ResManager.getLocaleString("删除","WordFileTemplateEdit_0","sihc-soebs-formplugin")));
            panel.addAttachOperaBtn(btnList);
        }
    }


    /**
     * 修改附件扩展删除按钮的显示
     * @param showExtendBtn 是否展示附件扩展按钮
     */
    private void modifyExtendVisible(boolean showExtendBtn){
        List<Map<String, Object>> attachmentDataList = getAttachmentPanel().getAttachmentData();
        List<String> hiddenBtnList = new ArrayList<>();
        hiddenBtnList.add(LOGICAL_DEL);

        // Each attachment gets the one-key list under "showBtn" when showing or "hiddenBtn" when
        // hiding; the other key is left untouched.
        for (Map<String, Object> attachmentData:attachmentDataList){
            attachmentData.put(showExtendBtn?"showBtn":"hiddenBtn", hiddenBtnList);
        }
        // Pushes the changed list back to the client as the panel's value, so the change appears
        // without reloading the form.
        final ClientViewProxy cvp = (ClientViewProxy)this.getView().getService(IClientViewProxy.class);
        cvp.setFieldProperty(getKey(), "v", attachmentDataList);
    }

    /**
     *控制操作按钮Visible 显示/编辑后，不显示
     * @param visible 控制附件列表操作按钮显示隐藏
     */
    private void modifyBtnVisible(String visible){
        List<Map<String, Object>> attachmentDataList = getAttachmentPanel().getAttachmentData();
        for (Map<String, Object> attachmentData:attachmentDataList){
            attachmentData.put("visible", visible);
        }
        final ClientViewProxy cvp = (ClientViewProxy)this.getView().getService(IClientViewProxy.class);
        cvp.setFieldProperty(getKey(), "v", attachmentDataList);
    }

    /**
     * Reads the source record's attachments on this panel, copies each file into the temp cache
     * and builds new entries with a fresh uid and billPkId "0", so they belong to the unsaved copy
     * and not to the source.
     */
    private void copyAttachment(Object pkId) {
        AttachmentPanel panel = this.getAttachmentPanel();
        List<Map<String, Object>> srcAttachments = AttachmentServiceHelper.getAttachments("soebs_wordfiletemplate", pkId, "attachmentpanelap");

        List<Map<String, Object>> newAttachments = new ArrayList<>(srcAttachments.size());
        for (Map<String, Object> attachment : srcAttachments) {
            Map<String, Object> newAttachment = new HashMap<>(16);
            String name = (String) attachment.get("name");

            String tempUrl = this.saveAsTempFile((String) attachment.get("relativeUrl"), name);
            newAttachment.put("url", tempUrl);
            // The uid joins the current millisecond time with a random number from 0 to 99, for
            // example rc-upload-<millis>-42.
            newAttachment.put("uid", "rc-upload-" + System.currentTimeMillis() + "-" + new SecureRandom().nextInt(100));
            newAttachment.put("name", name);
            newAttachment.put("size", attachment.get("size"));
            newAttachment.put("status", attachment.get("status"));
            newAttachment.put("entityNum", "soebs_wordfiletemplate");
            newAttachment.put("billPkId", "0");
            newAttachments.add(newAttachment);

        }

        // The entries are first registered as new uploads on the panel, then bound so they are
        // displayed.
        panel.upload(newAttachments);
        panel.bindData(newAttachments);
    }



    private AttachmentPanel getAttachmentPanel() {
        return this.getControl(getKey());
    }

    /**
     * 复制时带出名称、编码并复制附件
     * @param e
     */
    @Override
    public void afterCopyData(EventObject e) {
        BaseShowParameter baseShowParameter = (BaseShowParameter)this.getView().getFormShowParameter();
        // The show parameter's pk id is the id of the record being copied; its name and number are
        // loaded and set explicitly.
        Object pkId = baseShowParameter.getPkId();
        DynamicObject obj = WordFileTmpRepository.getInstance().queryOne(pkId);

        this.getModel().setValue("name",obj.getString("name"));
        this.getModel().setValue("number",obj.getString("number"));
        // Resets syspresetseq to 0; the list form sorts by this field in descending order.
        this.getModel().setValue("syspresetseq",0);
        this.copyAttachment(pkId);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Recounts the attachments before the save runs, so the stored attachmentcount already
        // excludes files waiting for deletion.
        if("save".equals(operateKey)){
            this.updateAttachmentCount();
        }
        //关键字设置
        if("mapping".equals(operateKey)){
            // The mapping operation is always cancelled on this form.
            args.setCancel(true);
        }
    }
    /**
     * 更新附件数量（不含逻辑删除的附件）。
     */
    private void updateAttachmentCount() {
        List<String> uidCacheList = this.getUidCache();
        // Counts panel entries whose uid is not in the pending list; for example, 3 entries with 1
        // uid pending gives 2.
        long attCount = getAttachmentPanel().getAttachmentData().stream().filter(att -> !uidCacheList.contains((String)att.get("uid"))).count();
        this.getModel().setValue("attachmentcount", attCount);
    }
    /**
     * 获取已上传但未保存的附件信息。
     *
     * @return 附件信息
     */
    private List<Map<String, Object>> getAttPageCache() {
        // Returns the list stored under this panel's key in the page-specific entry; if the entry
        // or the key is missing, it returns an immutable empty list, which callers only read.
        IPageCache cache = (IPageCache)this.getView().getService(IPageCache.class);
        String cacheJsonString = cache.get(TAMP_ATT_CACHE + this.getView().getPageId());
        if (!StringUtils.isEmpty(cacheJsonString)) {
            Map<String, Object> attachmentInfo = (Map)SerializationUtils.fromJsonString(cacheJsonString, Map.class);
            List<Map<String, Object>> tempAttList = (List)attachmentInfo.get(this.getKey());
            if (tempAttList != null) {
                return tempAttList;
            }
        }

        return Collections.emptyList();
    }

    /**
     * 缓存上传但未保存的附件信息。
     *
     * @param tempAtts 附件信息
     */
    private void setAttPageCache(List<Map<String, Object>> tempAtts) {
        // Merges into any existing map, so other keys in the same entry are kept and only this
        // panel's list is replaced.
        IPageCache cache = (IPageCache)this.getView().getService(IPageCache.class);
        String cacheJsonString = cache.get(TAMP_ATT_CACHE + this.getView().getPageId());
        Map<String, Object> attachmentInfo = new HashMap<>();
        if (!StringUtils.isEmpty(cacheJsonString)) {
            attachmentInfo = (Map)SerializationUtils.fromJsonString(cacheJsonString, Map.class);
        }
        ((Map)attachmentInfo).put(this.getKey(), tempAtts);
        cacheJsonString = SerializationUtils.toJsonString(attachmentInfo);
        cache.put(TAMP_ATT_CACHE + this.getView().getPageId(), cacheJsonString);
    }
    /**
     * 获取附件面板控件标识。
     *
     * @return 返回附件面板控件标识
     */
    private String getKey() {
        // Used as the control key, the cache map key and the target of client property calls; it
        // must match the form's attachment panel.
        return "attachmentpanelap";
    }

    /**
     * 物理删除逻辑删除的附件
     */
    private void physicsDeleteAtt() {
        // Deletes each pending uid in turn, then drops the list so a later save does not process
        // the same uids again.
        List<String> uidCache = getUidCache();
        for (String delUid:uidCache){
            physicsDeleteAtt(delUid);
        }
        //保存后删除缓存数据
        this.getPageCache().remove(ATT_UID_LOGICAL_DEL);
    }

    /**
     * @param delUid 逻辑删除的附件uid
     */
    private void physicsDeleteAtt(String delUid) {
        // First looks up the uid among unsaved uploads in the page cache. If it is found there,
        // its temp file is dropped and the cache is rewritten without it; otherwise it is treated
        // as a saved attachment and removed through the attachment model.
        Map<String,Object> attach = Maps.newHashMapWithExpectedSize(4);
        attach.put("uid",delUid);
        IDataModel model = this.getModel();
        boolean isTemp = false;
        // 上传但未保存的附件
        List<Map<String, Object>> tempAttachments = this.getAttPageCache();
        if (CollectionUtils.isNotEmpty(tempAttachments)) {
            // The remaining list is built before the search, but it is written back only when the
            // uid was found among the temp uploads.
            List<Map<String, Object>> noDelAtt = tempAttachments.stream().filter(ta -> !ta.get("uid").equals(delUid)).collect(Collectors.toList());
            for (Map<String, Object> tempAtt : tempAttachments) {
                if (delUid.equals(tempAtt.get("uid"))) {
                    // 删除未保存的临时文件
                    Object url = tempAtt.get("url");
                    // Only URLs that point at the temp download endpoint are removed from the temp
                    // file cache; other URLs are left alone.
                    if (StringUtils.isNotBlank(url) && url.toString().contains("tempfile/download.do?configKey")) {
                        CacheFactory.getCommonCacheFactory().getTempFileCache().remove(url.toString());
                    }
                    isTemp = true;
                    break;
                }
            }
            if (isTemp) {
                // 将未删除附件重新放到缓存中
                setAttPageCache(noDelAtt);
            }
        }
        // Saved attachments are removed only when the view is a bill view; in other view types
        // nothing happens for them here.
        if(!isTemp && this.getView() instanceof IBillView) {
            this.getAttachmentPanel().getAttachmentModel().remove(model, attach);
        }
    }

    /**
     * @param e 附件面板按钮事件
     */
    public void attachmentOperaClick(AttachmentOperaClickEvent e) {
        String operaKey = e.getOperaKey();
        // Any button other than the custom delete is ignored by this handler.
        if(!LOGICAL_DEL.equals(operaKey)){
            return;
        }

        Map<String,Object> attachmentInfoMap = (Map<String,Object>) e.getAttachmentInfo();
        markDelAttachmentData(attachmentInfoMap);
        // Once the file is marked, the keyword mapping is rebuilt without the deleted Word file's
        // keywords.
        deleteEntryInfo();
    }

    /**
     * 删除模板对应的关键字关联信息
     */
    private void deleteEntryInfo() {
        // Drops the cached Word keywords. If template keywords are cached, the mapping entries are
        // rebuilt from the template values alone; otherwise the whole mapping entry is cleared.
        getPageCache().remove("word_key_json");
        String templateCache = getPageCache().get("template_key_json");
        if(HRStringUtils.isNotEmpty(templateCache)){
            //按所选模板的关键字重建映射分录
            Map<String,String> templateMap = JSON.parseObject(templateCache,Map.class);
            List<String> templateList = new ArrayList<>(templateMap.values());
            List<KeyWordMappingEntryParam> keyWordMappingEntryParams = TemplatePluginHelper.template2KeyWordMappingEntryParams(templateList);
            TemplatePluginHelper.createEntryEntity(this.getView(),keyWordMappingEntryParams);
        }else{
            this.getView().getModel().deleteEntryData("varmap_entryentity");
        }
    }

    /**
     * 标记要删除的附件数据。
     *
     * @param attachmentInfoMap 需要删除的附件数据
     */
    private void markDelAttachmentData(Map<String, Object> attachmentInfoMap) {
        Object uid = attachmentInfoMap.get("uid");
        // The uid is recorded before the client hides the file; the file itself is deleted only on
        // a successful save.
        this.setUidCache((String) uid);
        removeAttFromAttachPanel(uid);
    }

    /**
     * @param uid 待删除的附件uid
     */
    private void removeAttFromAttachPanel(Object uid){
        // Calls the panel's client-side removeAttachment with remove=true and the uid; only the
        // browser view changes, and the data model is untouched.
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        Map<String,Object> removeResult = new HashMap<String,Object>(32);
        removeResult.put("remove", Boolean.TRUE);
        removeResult.put("uid", uid);
        clientViewProxy.invokeControlMethod(getKey(), "removeAttachment", new Object[]{removeResult});
    }

    /**
     * 缓存待删除的附件uid
     * @param uid
     */
    public void setUidCache(String uid) {
        // Appends to the current list and rewrites the whole JSON; a uid that is already present
        // is appended again.
        List<String> cacheUidList = this.getUidCache();
        cacheUidList.add(uid);
        String cachedUidStr = "";
        try {
            cachedUidStr = HRJSONUtils.toString(cacheUidList);
        } catch (IOException e) {
            // A serialization failure is rethrown unchecked, which aborts the click handling.
            throw new RuntimeException(e);
        }
        this.getPageCache().put(ATT_UID_LOGICAL_DEL,cachedUidStr);
    }

    /**
     * 获取已缓存的待删除附件uid
     * @return
     */
    public List<String> getUidCache() {
        IPageCache pageCache = this.getPageCache();
        String catchUidStr = pageCache.get(ATT_UID_LOGICAL_DEL);
        // A missing or empty entry gives a new mutable list, which setUidCache then appends to.
        if(StringUtils.isEmpty(catchUidStr)){
            return Lists.newArrayList();
        }
        List<String> caheUidList = null;
        try {
            caheUidList = (List<String>)HRJSONUtils.cast(catchUidStr,List.class,String.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return caheUidList;
    }


    /**
     *
     * 上传时设置附件操作按钮显示
     * @param evt 文件上传信息
     */
    @Override
    public void upload(UploadEvent evt) {
        Object[] urls = evt.getUrls();
        // Only the first entry of the uploaded batch gets the editable visible value.
        HashMap<String, Object> url = (HashMap<String, Object>) urls[0];
        url.put("visible", BTN_VISIBLE_MODIFY);
    }
    /**
     * 附件上传后，添加删除按钮
     * 恢复【隐藏】逻辑删除附件
     * @param evt 文件上传信息
     */
    @Override
    public void afterUpload(UploadEvent evt) {
        // After an upload the panel is rendered again, so the delete button is re-added and files
        // waiting for deletion are hidden once more on the client.
        addLogicalDelBtn();
        removeDelCacheAtt();
    }

    /**
     * 刷新附件面板，【隐藏】曾逻辑删除的附件
     */
    private void removeDelCacheAtt(){
        List<String> uidCacheList = getUidCache();
        for(String uid:uidCacheList){
            removeAttFromAttachPanel(uid);
        }
    }

    /**
     * 值变化
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // On a scenario change, visibility is applied again and both template values are cleared,
        // so a template chosen for the earlier scenario does not remain.
        if("bizscenario".equals(name)){
            templateBaseFieldControl();
            cleanTemplateVal();
        }
    }


    /**
     * 模板控制
     */
    private void templateBaseFieldControl() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String bizScenario = dataEntity.getString("bizscenario");
        // A null scenario, or one matching none of the four listed cases, hides both template
        // fields and clears their values.
        if(bizScenario == null){
            hiddenTemplateBaseField();
            return;
        }
        BizScenarioEnum bizScenarioEnum = BizScenarioEnum.valueByKey(bizScenario);
        // Public notice and issue document show the business template and make it required;
        // appointment record and standard form show the print template and make it required
        // instead.
        if(BizScenarioEnum.PUBLIC_NOTICE == bizScenarioEnum || BizScenarioEnum.ISSUE_DOCUMENT == bizScenarioEnum){
            //展示业务模板
            this.getView().setVisible(Boolean.TRUE, "biztemplate");
            this.getView().setVisible(Boolean.FALSE, "bosprinttemplate");
            //公示通知或行文通报必填项
            mustInputControl(true);
        }else if(bizScenarioEnum == BizScenarioEnum.APPOINTMENT_RECORD || bizScenarioEnum == BizScenarioEnum.STD_FORM){
            //展示bos模板
            this.getView().setVisible(Boolean.TRUE, "bosprinttemplate");
            this.getView().setVisible(Boolean.FALSE, "biztemplate");
            //打印模板必填，业务模板非必填
            mustInputControl(false);
        }else{
            hiddenTemplateBaseField();
        }
    }

    /**
     * 清除模板
     */
    private void cleanTemplateVal() {
        this.getModel().setValue("biztemplate",null);
        this.getModel().setValue("bosprinttemplate",null);
    }

    /**
     * 公示通知或行文通报必填项
     * @param flag
     */
    private void mustInputControl(Boolean flag) {
        // A flag of true makes biztemplate required and bosprinttemplate optional, and false does
        // the reverse, so exactly one of them is required.
        BasedataEdit bizBase = this.getView().getControl("biztemplate");
        bizBase.setMustInput(flag);
        BasedataEdit printBase = this.getView().getControl("bosprinttemplate");
        printBase.setMustInput(!flag);
    }

    /**
     * 隐藏模板字段和清除值
     */
    private void hiddenTemplateBaseField(){
        this.getView().setVisible(Boolean.FALSE, "bosprinttemplate","biztemplate");

        cleanTemplateVal();
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        // Both lookups are limited to enabled records.
        QFilter enableFilter = new QFilter("enable", "=", "1");
        if("bosprinttemplate".equals(name)){
            QFilter formIdFilter = null;
            DynamicObject dataEntity = this.getModel().getDataEntity();
            String bizScenario = dataEntity.getString("bizscenario");
            BizScenarioEnum bizScenarioEnum = BizScenarioEnum.valueByKey(bizScenario);
            // Appointment record limits print templates to one bill form, and standard form limits
            // them to print template ids resolved from the app list; any other scenario adds no
            // filter.
            if(bizScenarioEnum == BizScenarioEnum.APPOINTMENT_RECORD){
                formIdFilter = new QFilter("billformId", "=", "soecadm_appremrec");
            }else if(bizScenarioEnum == BizScenarioEnum.STD_FORM){
                List<JSONObject> appObjs = SihcMetaDataHelper.getSihcAppList();
                List<String> appIds = appObjs.stream().map(ao -> {//获取公共的打印模板
                    return ao.getString("id");
                }).collect(Collectors.toList());
                WordFileTemplateDomainService wordService = new WordFileTemplateDomainService();
                List<String> printTplIds = wordService.getStdEnumPrintTplIds(appIds);
                formIdFilter = new QFilter("printtplid","in",printTplIds);
            }
            if(Objects.nonNull(formIdFilter)) {
                formIdFilter.and(enableFilter);
                evt.addCustomQFilter(formIdFilter);
            }
        }
        if("biztemplate".equals(name)){
            String bizScenario = this.getModel().getDataEntity().getString("bizscenario");
            BizScenarioEnum bizScenarioEnum = BizScenarioEnum.valueByKey(bizScenario);
            // Every scenario other than public notice, including an empty one, selects the
            // issue-document use scene.
            QFilter formIdFilter = new QFilter("usescene.id", "=",
                    bizScenarioEnum == BizScenarioEnum.PUBLIC_NOTICE ?
                            WordFileTmpConstants.USESCENE_PUBLIC_NOTICE :
                            WordFileTmpConstants.USESCENE_ISSUE_DOCUMENT);
            formIdFilter.and(enableFilter);
            evt.addCustomQFilter(formIdFilter);
        }
    }


    /**
     * 关闭前
     * @param e
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        FormBizChangeUtils.setBizChanged(this.getModel().getDataEntity(),new String[]{
                "creator", "modifier", "createtime",
                "modifytime", "enable", "initdatasource",
                "initstatus", "nomatch", "attachmentcount",
                "syspresetseq", "templatevar", "wordvar",
                "nomatch"});
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // A successful save puts the form in view status, disables the panel, releases the lock
        // and caches the show parameter so the status persists. removeDelCacheAtt must run before
        // physicsDeleteAtt, because the latter clears the uid list it reads.
        if("save".equals(operateKey) && operationResult.isSuccess()){
            this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            this.getView().setEnable(Boolean.FALSE, getKey());
            MutexHelper.release(this.getView());
            this.getView().cacheFormShowParameter();
            //附件相关控件
            modifyBtnVisible(BTN_VISIBLE_VIEW);
            modifyExtendVisible(false);
            removeDelCacheAtt();
            physicsDeleteAtt();
        }
        // A successful modify enables the panel again and restores the buttons; the delete button
        // returns only when attachments exist.
        if("modify".equals(operateKey)&&operationResult.isSuccess()){
            this.getView().setEnable(Boolean.TRUE, getKey());
            modifyExtendVisible(true);
            modifyBtnVisible(BTN_VISIBLE_MODIFY);
            addLogicalDelBtn();
        }

    }
    /**
     * 将relativeUrl保存为临时文件，返回临时文件地址。
     *
     * @param relativeUrl 远程文件别名
     * @param name 文件名
     * @remark 远程文件别名接口：AttachmentServiceHelper.getAttachments
     */
    private String saveAsTempFile(String relativeUrl, String name) {
        String tempUrl;
        // The stream is closed by try-with-resources, and any failure while reading or caching is
        // wrapped as an unchecked exception.
        try (InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(relativeUrl)) {
            tempUrl = TEMP_FILE_CACHE.saveAsUrl(name, inputStream, 7200); // 7200s -> 2h
        } catch (Exception exp){
            throw new RuntimeException("WordFileTemplateEdit.saveAsTempFile error", exp);
        }
        // Prefixes the client context path, adding a slash when it is missing: "<context>" becomes
        // "<context>/" before the temp URL is appended.
        String address = RequestContext.get().getClientFullContextPath();
        if (!address.endsWith("/")) {
            address += "/";
        }
        tempUrl = address + tempUrl;
        return tempUrl;
    }
}
