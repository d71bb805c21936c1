/*
 * Base plugin for record edit pages and dialogs: it builds group panels at load, fills the model
 * from stored records and saves model values back through the save operation. Cross-request state
 * lives in the page cache: which entity was loaded by which key (dbsource), the stored pk per
 * entity (dbpk_<entity>), attachment lists with their removed uids, the last tip time and a
 * close-after-save flag. setValueFromDb records its source, so a confirmed cancel can reload the
 * same records. addAttachData or updateAttachData returns a result map, which successAfterSave
 * uses to store attachments and close the dialog.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.base;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.business.service.AttacheHandlerService;
import kd.sdk.hr.hspm.common.utils.ParamAnalysisUtil;

/**
 * 档案动态编辑页/弹窗基类：绘制页面（loadCustomControlMetas），按 pkid 或人员加载记录，新增或修改保存记录与附件，日期校验。
 * <p>
 * Dialogs (isdia=true) edit one row of the entity given to each call, loaded by the {@code pkid} param; a page with
 * {@code across_entity} keys its fields {@code <entity>-<field>} and saves each entity's fields to its own row.
 * Attachments go through the page cache: the list under the panel key, the removed uids under {@code removeUid},
 * {@code isAttachChanged}=1 once they changed; successAfterSave puts them on the saved row.
 */
public abstract class AbstractFormDrawEdit extends AbstractFormPlugin implements UploadListener, BeforeF7SelectListener {

    /**
     * Resource project passed to ResManager.loadKDString.
     */
    private static final String FORMID = "sihc-soebs-formplugin";

    /**
     * Key of the outer panel built in loadCustomControlMetas.
     */
    private static final String CONTAINER = "container";

    /**
     * Page cache key holding the time of the last value-change tip, in epoch milliseconds.
     */
    private static final String TIP_TIME = "tiptime";

    /** 校验提示与值改变提示的间隔（毫秒）：此间隔内值改变已提示过，保存不再提示 */
    private static final long TIP_INTERVAL = 3000L;

    /**
     * Page cache flag that saveRow sets and successAfterSave reads.
     */
    private static final String CLOSE_AFTER_SAVE = "closeaftersave";

    /**
     * Page cache key holding JSON that maps each entity id to its key field, used for reloads.
     */
    private static final String DB_SOURCE = "dbsource";

    /**
     * Confirm callback id of the discard-changes prompt.
     */
    private static final String CANCEL_CALLBACK = "cancelchanged";

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);
        FormShowParameter formShowParameter = (FormShowParameter) args.getSource();
        FlexPanelAp container = new FlexPanelAp();
        container.setKey(CONTAINER);
        // Group panels are built from the model's fields and added to the custom controls as the
        // form loads.
        drawMainFlex(fieldGroups(), container, ParamAnalysisUtil.getParams(formShowParameter), this.getView());
        args.getItems().add(container.createControl());
    }

    /** 页面类型：默认弹窗（isdia=true）；子类加附件面板映射、across_entity 等 */
    protected Map<String, Object> diffDialogOrForm() {
        // drawMainFlex, fieldGroups and setValueFromDb each call this anew, so each reads whatever
        // an override returns at that moment.
        Map<String, Object> diffMap = new HashMap<>(16);
        diffMap.put("isdia", true);
        return diffMap;
    }

    /** 主容器：每个分组一个面板，页面（非弹窗）的分组带标题 */
    protected void drawMainFlex(List<Map<String, Object>> groups, FlexPanelAp flexPanelAp, Map<String, Object> tabList, IFormView view) {
        // Dialogs draw their groups without titles; any isdia value other than Boolean true counts
        // as a page.
        boolean isDialog = Boolean.TRUE.equals(diffDialogOrForm().get("isdia"));
        for (int i = 0; i < groups.size(); i++) {
            FlexPanelAp groupAp = new FlexPanelAp();
            // Panels are keyed by position, as in group_0 and group_1, in fieldGroups order.
            groupAp.setKey("group_" + i);
            drawFormTitleFlex(i, groups, groupAp, !isDialog);
            flexPanelAp.getItems().add(groupAp);
        }
    }

    /** 分组标题：分组名（实体） */
    protected void drawFormTitleFlex(int index, List<Map<String, Object>> groups, FlexPanelAp flexPanelAp, boolean isNeedTitle) {
        if (isNeedTitle) {
            LabelAp title = new LabelAp();
            title.setId("title_" + index);
            title.setKey("title_" + index);
            // The title text is the group name, which fieldGroups sets to an entity id.
            title.setName(new LocaleString(String.valueOf(groups.get(index).get("name"))));
            flexPanelAp.getItems().add(title);
        }
    }

    /** 字段分组：across_entity 时按字段标识的实体前缀，否则一个分组 */
    private List<Map<String, Object>> fieldGroups() {
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        boolean across = diffDialogOrForm().containsKey("across_entity");
        for (String field : this.getModel().getDataEntityType().getAllFields().keySet()) {
            // With across_entity, a field such as a-name joins group a; fields without a hyphen,
            // and every field otherwise, join the view's entity group.
            String name = across && field.contains("-") ? field.substring(0, field.indexOf('-')) : this.getView().getEntityId();
            // The LinkedHashMap keeps groups in first-seen field order, which fixes each group's
            // group_<i> index.
            groups.computeIfAbsent(name, k -> {
                Map<String, Object> group = new HashMap<>(4);
                group.put("name", k);
                return group;
            });
        }
        return new ArrayList<>(groups.values());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Every basedata field of the model gets this plugin as its F7 listener; beforeF7Select is
        // empty here and left to subclasses.
        for (String field : this.getModel().getDataEntityType().getAllFields().keySet()) {
            Control control = this.getControl(field);
            if (control instanceof BasedataEdit) {
                ((BasedataEdit) control).addBeforeF7SelectListener(this);
            }
        }
        // The runtime form metadata is read to find attachment panels, since they are controls and
        // not model fields.
        FormMetadata form = (FormMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(
                this.getView().getFormShowParameter().getFormId(), MetaCategory.Form), MetaCategory.Form);
        for (AbstractElement item : form.getItems()) {
            if (this.getControl(item.getKey()) instanceof AttachmentPanel) {
                registerUpload(item.getKey());
            }
        }
    }

    private void registerUpload(String panelKey) {
        AttachmentPanel panel = this.getControl(panelKey);
        // Prevents adding this plugin twice as the upload listener of one panel.
        if (!panel.getUploadListeners().contains(this)) {
            panel.addUploadListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
    }

    /**
     * 从库取值：keyField 为空按 pkid 取记录，否则取 keyField = 该参数的记录；值不触发值改变（across_entity 时字段为 实体-字段）。
     */
    protected void setValueFromDb(FormShowParameter formShowParameter, String entityId, String keyField) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityId);
        // With keyField null the pkid param is read; otherwise the param named keyField is read. A
        // missing param loads nothing and records no source.
        Object key = formShowParameter.getCustomParam(keyField == null ? "pkid" : keyField);
        if (key == null) {
            return;
        }
        // pkid mode queries by pk; key mode takes one row whose keyField equals the param value.
        DynamicObject row = keyField == null ? helper.queryOne(key) : helper.queryOne("", new QFilter(keyField, "=", key));
        Map<String, String> sources = dbSources();
        // The source is recorded before the null-row check, so a cancel retries it even when no
        // row was found; pkid mode is stored as an empty string.
        sources.put(entityId, keyField == null ? "" : keyField);
        this.getPageCache().put(DB_SOURCE, SerializationUtils.toJsonString(sources));
        if (row == null) {
            return;
        }
        // Kept so that rowToSave updates this row instead of creating a new one.
        this.getPageCache().put("dbpk_" + entityId, String.valueOf(row.getPkValue()));
        boolean across = diffDialogOrForm().containsKey("across_entity");
        this.getModel().beginInit();
        for (String field : row.keys()) {
            if (!"id".equals(field)) {
                // id is skipped; with across_entity, entity e and field name set the model field
                // e-name.
                this.getModel().setValue(across ? entityId + "-" + field : field, row.get(field));
            }
        }
        this.getModel().endInit();
    }

    /** 记录（pkid）的附件：放进页面缓存（面板标识下） */
    protected void setAttachment(String entityId, String panelKey) {
        Object pkId = this.getView().getFormShowParameter().getCustomParam("pkid");
        // Needs the pkid param, so add-new dialogs without it start with no cached attachments.
        if (pkId == null) {
            return;
        }
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(entityId, toLong(pkId), panelKey);
        // Cached under the panel key, where defaultUploadAttachment and defaultRemoveAttachment
        // edit the list.
        this.getPageCache().put(panelKey, SerializationUtils.toJsonString(attachments));
    }

    /**
     * 新增：模型的值加页面参数 employee、person 存为一条新记录。Result {success, data:[{ids:[id]}]}.
     * closeAfterSave: the dialogs that pass true (and never close themselves) are closed by successAfterSave.
     */
    protected Map<String, Object> addAttachData(String entityId, IFormView view, DynamicObject dataEntity, boolean closeAfterSave) {
        DynamicObject row = new HRBaseServiceHelper(entityId).generateEmptyDynamicObject();
        // copyValues skips id, so the new row keeps its own generated pk.
        copyValues(dataEntity, row);
        for (String param : new String[]{"employee", "person"}) {
            Object value = view.getFormShowParameter().getCustomParam(param);
            // The show params fill employee and person only where the model left them null.
            if (value != null && row.get(param) == null) {
                row.set(param, value);
            }
        }
        return saveRow(entityId, view, row, closeAfterSave);
    }

    /** 修改：记录（pkid）取模型的值后保存 */
    protected Map<String, Object> updateAttachData(String entityId, IFormView view, boolean closeAfterSave, Object extra) {
        Object pkId = view.getFormShowParameter().getCustomParam("pkid");
        DynamicObject row = pkId == null ? null : new HRBaseServiceHelper(entityId).queryOne(pkId);
        // No pkid, or no row for it, gives success false with no data entry, plus an error notice.
        if (row == null) {
            Map<String, Object> result = new HashMap<>(4);
            result.put("success", false);
            view.showErrorNotification(ResManager.loadKDString("记录不存在。", "AbstractFormDrawEdit_0", FORMID));
            return result;
        }
        // Model values overwrite the stored row, except its id.
        copyValues(view.getModel().getDataEntity(), row);
        return saveRow(entityId, view, row, closeAfterSave);
    }

    private Map<String, Object> saveRow(String entityId, IFormView view, DynamicObject row, boolean closeAfterSave) {
        OperationResult operationResult = OperationServiceHelper.executeOperate("save", entityId, new DynamicObject[]{row},
                OperateOption.create());
        Map<String, Object> ids = new HashMap<>(4);
        // Success pk ids are wrapped as data:[{ids:[...]}] for successAfterSave. For example, a
        // saved row with pk 42 gives ids [42].
        ids.put("ids", new ArrayList<>(operationResult.getSuccessPkIds()));
        List<Map<String, Object>> data = new ArrayList<>(1);
        data.add(ids);
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", operationResult.isSuccess());
        result.put("data", data);
        // The flag is set whether or not the save succeeded; successAfterSave acts on it.
        if (closeAfterSave) {
            view.getPageCache().put(CLOSE_AFTER_SAVE, "1");
        }
        return result;
    }

    private static void copyValues(DynamicObject from, DynamicObject to) {
        // Copies every property except id, matching them by name.
        for (String field : from.keys()) {
            if (!"id".equals(field)) {
                to.set(field, from.get(field));
            }
        }
    }

    /**
     * 保存成功后：缓存的附件（面板标识下，去掉 removeUid）落到记录上。pkId null: the first id the save returned.
     */
    protected void successAfterSave(Object pkId, Map<String, Object> result, String panelKey, String entityId) {
        Object pk = pkId;
        // Without a pkId, the first saved id is used; a result with no data, as from a missing
        // row, leaves pk null.
        if (pk == null && result.get("data") != null) {
            List<Object> ids = (List<Object>) ((List<Map<String, Object>>) result.get("data")).get(0).get("ids");
            pk = ids.isEmpty() ? null : ids.get(0);
        }
        String cached = this.getPageCache().get(panelKey);
        // Attachments are synced only when there is a saved pk, a cached list and isAttachChanged
        // equal to 1.
        if (pk != null && cached != null && "1".equals(this.getPageCache().get("isAttachChanged"))) {
            Long id = toLong(pk);
            Set<String> removed = removeUids();
            Set<String> kept = new HashSet<>();
            List<Map<String, Object>> added = new ArrayList<>();
            for (Map<String, Object> attachment : (List<Map<String, Object>>) SerializationUtils.fromJsonString(cached, List.class)) {
                String uid = String.valueOf(attachment.get("uid"));
                if (!removed.contains(uid)) {
                    kept.add(uid);
                    added.add(attachment);
                }
            }
            // Stored attachments missing from the kept set are removed, and ones already stored
            // are dropped from the upload list. For example, stored u1,u3 and cached u1,u2 remove
            // u3 and upload only u2.
            for (Map<String, Object> stored : AttachmentServiceHelper.getAttachments(entityId, id, panelKey)) {
                String uid = String.valueOf(stored.get("uid"));
                if (!kept.contains(uid)) {
                    AttachmentServiceHelper.remove(entityId, id, uid);
                }
                added.removeIf(a -> uid.equals(String.valueOf(a.get("uid"))));
            }
            AttachmentServiceHelper.upload(entityId, id, panelKey, added);
        }
        // Closing goes through AttacheHandlerService, which receives the save result and the
        // parent view.
        if ("1".equals(this.getPageCache().get(CLOSE_AFTER_SAVE))) {
            AttacheHandlerService.getInstance().closeView(this.getView(), result, this.getView().getParentView());
        }
    }

    /** 上传：追加到回调标识下缓存的列表 */
    protected void defaultUploadAttachment(UploadEvent evt) {
        List<Map<String, Object>> attachments = cachedAttachments(evt.getCallbackKey());
        // Each url entry is cast to a map and appended as it is.
        for (Object url : evt.getUrls()) {
            attachments.add((Map<String, Object>) url);
        }
        this.getPageCache().put(evt.getCallbackKey(), SerializationUtils.toJsonString(attachments));
        this.getPageCache().put("isAttachChanged", "1");
    }

    /** 删除：uid 记入 removeUid，并从回调标识下缓存的列表去掉 */
    protected void defaultRemoveAttachment(UploadEvent evt) {
        // Only the first url entry is read.
        Object uid = ((Map<String, Object>) evt.getUrls()[0]).get("uid");
        Set<String> removed = removeUids();
        removed.add(String.valueOf(uid));
        // The uid is kept in removeUid so that successAfterSave drops it even if it is stored on
        // the record.
        this.getPageCache().put("removeUid", SerializationUtils.toJsonString(removed));
        List<Map<String, Object>> attachments = cachedAttachments(evt.getCallbackKey());
        attachments.removeIf(a -> String.valueOf(uid).equals(String.valueOf(a.get("uid"))));
        this.getPageCache().put(evt.getCallbackKey(), SerializationUtils.toJsonString(attachments));
        this.getPageCache().put("isAttachChanged", "1");
    }

    private List<Map<String, Object>> cachedAttachments(String key) {
        String cached = this.getPageCache().get(key);
        // Nothing cached gives a new empty list.
        return HRStringUtils.isEmpty(cached) ? new ArrayList<>() : SerializationUtils.fromJsonString(cached, List.class);
    }

    private Set<String> removeUids() {
        String cached = this.getPageCache().get("removeUid");
        // Nothing cached gives a new empty set; the result is a mutable copy.
        return HRStringUtils.isEmpty(cached) ? new HashSet<>() : new HashSet<>(SerializationUtils.fromJsonString(cached, Set.class));
    }

    protected boolean isFieldExist(String key) {
        return this.getModel().getDataEntityType().getAllFields().containsKey(key);
    }

    protected Object getModelVal(String key) {
        return this.getModel().getValue(key);
    }

    protected Date getDateIfExist(String key) {
        // An absent field yields null, which validDate treats as passing.
        return isFieldExist(key) ? (Date) getModelVal(key) : null;
    }

    protected BigDecimal getBigDecimalIfExist(String key) {
        // Casts the model value to BigDecimal; an absent field yields null.
        return isFieldExist(key) ? (BigDecimal) getModelVal(key) : null;
    }

    /** 记下值改变提示的时间 */
    protected void cacheTipTime() {
        this.getPageCache().put(TIP_TIME, String.valueOf(System.currentTimeMillis()));
    }

    /** 近期（TIP_INTERVAL 内）没有值改变提示时才提示 */
    protected boolean checkTipTime() {
        String time = this.getPageCache().get(TIP_TIME);
        // True when no tip was recorded, or when the last tip is more than TIP_INTERVAL old. For
        // example, a tip 1000 ms earlier gives false.
        return HRStringUtils.isEmpty(time) || System.currentTimeMillis() - Long.parseLong(time) > TIP_INTERVAL;
    }

    /** earlier 早于 later（任一为空也算通过）；否则按 isTip 提示 msg，返回 false */
    protected boolean validDate(Date earlier, Date later, boolean isTip, String msg) {
        // The before check is strict, so equal dates fail; a null on either side passes.
        if (earlier == null || later == null || earlier.before(later)) {
            return true;
        }
        if (isTip) {
            this.getView().showTipNotification(msg);
        }
        return false;
    }

    /** 开始日期（startdate）应早于结束日期（enddate） */
    protected boolean validateStartEndDate() {
        // Right after a change tip, the check still fails but shows no second message.
        return validDate(getDateIfExist("startdate"), getDateIfExist("enddate"), checkTipTime(), startEndMessage());
    }

    /** 开始、结束日期改变时提示 */
    protected void dateChanged(PropertyChangedArgs args) {
        String key = args.getProperty().getName();
        // Only the two date fields are checked, and the tip time is recorded only when a tip was
        // shown.
        if (("startdate".equals(key) || "enddate".equals(key))
                && !validDate(getDateIfExist("startdate"), getDateIfExist("enddate"), true, startEndMessage())) {
            cacheTipTime();
        }
    }

    private static String startEndMessage() {
        return ResManager.loadKDString("开始日期应早于结束日期。", "AbstractFormDrawEdit_1", FORMID);
    }

    /** across_entity：各实体的字段存到各自的记录（无记录时新建，带页面参数 employee） */
    protected boolean acrossEntitySaveOrUpdate() {
        Map<String, DynamicObject> rows = new LinkedHashMap<>();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        for (String key : dataEntity.keys()) {
            // Fields without a hyphen belong to no entity and are not saved here.
            if (!key.contains("-")) {
                continue;
            }
            String entityId = key.substring(0, key.indexOf('-'));
            // Builds one row per entity prefix. For example, e-name and e-age both set name and
            // age on the row for e.
            DynamicObject row = rows.computeIfAbsent(entityId, this::rowToSave);
            row.set(key.substring(key.indexOf('-') + 1), dataEntity.get(key));
        }
        for (Map.Entry<String, DynamicObject> entry : rows.entrySet()) {
            OperationResult operationResult = OperationServiceHelper.executeOperate("save", entry.getKey(),
                    new DynamicObject[]{entry.getValue()}, OperateOption.create());
            // Stops at the first failed save; rows saved before it stay saved.
            if (!operationResult.isSuccess()) {
                this.getView().showOperationResult(operationResult);
                return false;
            }
            // The pk is cached so that the next save updates this row instead of creating another.
            this.getPageCache().put("dbpk_" + entry.getKey(), String.valueOf(entry.getValue().getPkValue()));
        }
        // The dirty flag is cleared only after every save succeeded.
        this.getModel().setDataChanged(false);
        return true;
    }

    private DynamicObject rowToSave(String entityId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityId);
        String pk = this.getPageCache().get("dbpk_" + entityId);
        // A cached pk is reloaded; no cached pk, or no row for it, gives a new row carrying the
        // employee param.
        DynamicObject row = pk == null ? null : helper.queryOne(Long.valueOf(pk));
        if (row == null) {
            row = helper.generateEmptyDynamicObject();
            row.set("employee", this.getView().getFormShowParameter().getCustomParam("employee"));
        }
        return row;
    }

    /** 取消修改：确认后从库重新取值，回到查看状态 */
    protected void clickCancelChanged(String msg) {
        // An empty msg falls back to the default discard prompt.
        String text = HRStringUtils.isEmpty(msg) ? ResManager.loadKDString("数据已修改，是否放弃修改？", "AbstractFormDrawEdit_2", FORMID) : msg;
        this.getView().showConfirm(text, MessageBoxOptions.YesNo, new ConfirmCallBackListener(CANCEL_CALLBACK, this));
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        if (CANCEL_CALLBACK.equals(evt.getCallBackId()) && evt.getResult() == MessageBoxResult.Yes) {
            // Reloads each recorded source; an empty key field stands for pkid mode.
            for (Map.Entry<String, String> source : dbSources().entrySet()) {
                setValueFromDb(this.getView().getFormShowParameter(), source.getKey(),
                        HRStringUtils.isEmpty(source.getValue()) ? null : source.getValue());
            }
            this.getModel().setDataChanged(false);
            // After the reload, the form returns to view status with no pending changes.
            this.getView().setStatus(OperationStatus.VIEW);
        }
    }

    private Map<String, String> dbSources() {
        String cached = this.getPageCache().get(DB_SOURCE);
        // Nothing cached gives an empty ordered map; the result is a mutable copy that
        // setValueFromDb extends.
        return HRStringUtils.isEmpty(cached) ? new LinkedHashMap<>() : new LinkedHashMap<>(SerializationUtils.fromJsonString(cached, Map.class));
    }

    private static Long toLong(Object pk) {
        // Numbers convert directly, and anything else is parsed from its text. For example, "42"
        // gives 42, and non-numeric text throws NumberFormatException.
        return pk instanceof Number ? ((Number) pk).longValue() : Long.valueOf(String.valueOf(pk));
    }
}
