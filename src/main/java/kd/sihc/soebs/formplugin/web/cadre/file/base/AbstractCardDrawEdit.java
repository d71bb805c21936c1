/*
 * Renders queried records as a panel of labeled cards and routes clicks on those labels. drawCards
 * calls the subclass hook, which is expected to call setChildFieldVo, queryAndAssDataFromDb and
 * defineSpecial; these fill compareVo, dataList and timeMap, and drawCards turns them into one
 * FlexPanelAp per row plus an optional add label. timeMap is serialized into the page cache, and
 * click, confirmCallBack and handlerDel read it back through cachedTimeMap. Add, edit and view
 * clicks open the tab's dialog form. Delete clicks ask for confirmation, lock the record, delete
 * it with its attachments and redraw.
 */
package kd.sihc.soebs.formplugin.web.cadre.file.base;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.ext.file.CardBindDataDTO;
import kd.sdk.hr.hspm.common.utils.ParamAnalysisUtil;
import kd.sdk.hr.hspm.common.vo.AfterCreatVo;
import kd.sdk.hr.hspm.common.vo.BeforeCreatVo;
import kd.sdk.hr.hspm.common.vo.CardViewCompareVo;
import kd.sdk.hr.hspm.common.vo.DefineSpecialVo;
import kd.sdk.hr.hspm.common.vo.FieldTransVo;
import kd.sdk.hr.hspm.common.vo.PreBindDataVo;
import kd.sdk.hr.hspm.common.vo.QueryDbVo;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.card.CardExtCommon;

/**
 * 档案卡片绘制基类：查询子集记录，转为数据map，按卡片（或时间轴）绘制标签，并把编辑、新增、查看、删除标签的点击
 * 转到页签的弹窗（dialogpagenumber）或 handlerDel。
 * <p>
 * Order: beforeBindData runs the subclass hook {@link #prefixHandlerBeforeBindData}, which queries the rows
 * ({@link #queryAndAssDataFromDb}) and sets the card options last ({@link #defineSpecial}); the labels are drawn
 * only after the hook returns, since prefixes and options are known only then. A null hook result draws nothing.
 * What later clicks need (the options with their prefixes) is kept in the page cache.
 */
public abstract class AbstractCardDrawEdit extends AbstractFormPlugin {

    /** 卡片容器 */
    private static final String CARD_PANEL = "cardpanelap";

    /**
     * Page cache key under which drawCards stores the JSON of timeMap for click and delete
     * handling.
     */
    private static final String CACHE_TIME_MAP = "cardtimemap";

    /**
     * Page cache key that holds the clicked delete label key between click and the confirm
     * callback.
     */
    private static final String CACHE_DEL_KEY = "carddelkey";

    /**
     * Key of the add label; clicking it opens the dialog in add-new status with no pkid.
     */
    private static final String ADD_KEY = "shamadd";

    /**
     * Prefix of the extra view label; the record id follows it, as in shamview_42.
     */
    private static final String VIEW_PREFIX = "shamview_";

    /**
     * Close callback id of the dialog; closedCallBack redraws only for this id.
     */
    private static final String DIALOG_CALLBACK = "carddialog";

    /**
     * Confirm callback id of the delete prompt, checked in confirmCallBack.
     */
    private static final String DEL_CALLBACK = "carddel";

    /**
     * Resource project passed to ResManager.loadKDString for every localized text in this class.
     */
    private static final String FORMID = "sihc-soebs-formplugin";

    /** 时间轴/卡片配置，defineSpecial 的 map 也是这一个 */
    private final Map<String, Object> timeMap = new HashMap<>(16);

    /**
     * Card field layout, set only by setChildFieldVo; while it is null, drawCards draws no record
     * cards.
     */
    private CardViewCompareVo compareVo;

    /**
     * Rows from the last queryAndAssDataFromDb call, kept in query order; drawCards resets this
     * before each draw.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Each bind rebuilds the whole card panel from a fresh hook call.
        drawCards(e);
    }

    /**
     * 默认：显示参数与页签参数。Subclasses read their params from it, query, then call defineSpecial.
     */
    protected PreBindDataVo prefixHandlerBeforeBindData(EventObject args) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // With this default no rows are queried and no prefixes are set, so the panel comes out
        // empty.
        return new PreBindDataVo(formShowParameter, ParamAnalysisUtil.getParams(formShowParameter));
    }

    /**
     * 卡片特殊设置：记下标签前缀（时间轴卡片用第 2、3 个参数，卡片样式用第 4、5 个，两对都当作编辑/删除），返回同一个可改的 map。
     */
    protected Map<String, Object> defineSpecial(DefineSpecialVo defineSpecialVo) {
        // drawCards and click read these four keys; a null prefix makes addAction and matchPrefix
        // skip that slot.
        timeMap.put("editprefix", defineSpecialVo.getEditPrefix());
        timeMap.put("delprefix", defineSpecialVo.getDelPrefix());
        timeMap.put("cardeditprefix", defineSpecialVo.getCardEditPrefix());
        timeMap.put("carddelprefix", defineSpecialVo.getCardDelPrefix());
        // Subclasses may add keys to the returned map: drawCards reads card, attach,
        // viewmapcontract, viewshowdialog, imagetypeface and imagetypeback, and deletion reads
        // delattach and delattachform.
        return timeMap;
    }

    protected Map<String, Object> getTimeMap() {
        // Returns the live field itself, so changes made by callers land in what drawCards caches.
        return timeMap;
    }

    /**
     * 需要查询的字段：时间、标题、标签、内容字段及附件里的图片字段（附件面板不是字段）；返回新的可改列表。
     */
    protected List<String> setChildFieldVo(FieldTransVo fieldTransVo) {
        // Kept so that drawCard and drawAttachments use the same layout the query fields were
        // built from.
        this.compareVo = fieldTransVo.getCompareVo();
        // The LinkedHashSet drops duplicates but keeps first-seen order. For example, time fields
        // a,b and head fields b,c give a,b,c.
        Set<String> fields = new LinkedHashSet<>();
        fields.addAll(split(compareVo.getTimeFields()));
        fields.addAll(split(compareVo.getHeadFields()));
        fields.addAll(split(compareVo.getTextFields()));
        fields.addAll(split(compareVo.getContentFields()));
        for (String attach : split(compareVo.getAttachFields())) {
            // Keys starting with attachmentpanelap are attachment panels drawn by drawAttachments,
            // so they are left out of the query.
            if (!attach.startsWith("attachmentpanelap")) {
                fields.add(attach);
            }
        }
        return new ArrayList<>(fields);
    }

    /** 扩展点：交给卡片扩展服务 */
    protected void childPointModify(CardBindDataDTO cardBindDataDTO) {
        new CardExtCommon().childPointModify(cardBindDataDTO);
    }

    /**
     * 查询记录（总带 id），逐条先经 controlFieldDisplay，再转为数据 map（基础资料另有 字段_id），按顺序留作绘制。
     */
    protected List<Map<String, Object>> queryAndAssDataFromDb(QueryDbVo queryDbVo) {
        Set<String> fields = new LinkedHashSet<>(queryDbVo.getFields());
        // id is added to a copy of the requested fields because card, label and action keys all
        // end in the row id.
        fields.add("id");
        String entityId = queryDbVo.getEntityId();
        // Recorded here because delEntity and drawAttachments read the entity back from timeMap.
        timeMap.put("entity", entityId);
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityId, String.join(",", fields), queryDbVo.getFilters(),
                queryDbVo.getOrderBy());
        Map<String, IDataEntityProperty> allFields = new LinkedHashMap<>();
        // Each field name is paired with a lambda returning that name, forming the property map
        // handed to controlFieldDisplay.
        for (String field : fields) {
            allFields.put(field, () -> field);
        }
        List<Map<String, Object>> list = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            // Runs before the values are read, so a subclass can alter the row before it becomes a
            // map.
            controlFieldDisplay(entityId, row, allFields);
            Map<String, Object> dataMap = new HashMap<>(16);
            for (String field : fields) {
                Object value = row.get(field);
                dataMap.put(field, value);
                // Basedata values also get a <field>_id entry. For example, org adds org_id
                // holding the referenced pk.
                if (value instanceof DynamicObject) {
                    dataMap.put(field + "_id", ((DynamicObject) value).getPkValue());
                }
            }
            list.add(dataMap);
        }
        // Stored so that drawCards iterates exactly these rows.
        dataList = list;
        return list;
    }

    /** 每条记录转数据 map 前的字段控制，默认不改 */
    public void controlFieldDisplay(String entityId, DynamicObject dynamicObject, Map<String, IDataEntityProperty> allFields) {
    }

    /**
     * true = 不创建此标签，默认 false。Subclasses disagree on the meaning otherwise: read as "create", the credential card
     * would show its main-credential tag only on non-main credentials and the "-" of an empty head field would never show.
     * Read as "skip", all make sense: the credential card hides the tag of non-main credentials and the head overrides
     * return false (create).
     */
    protected boolean createLabel(BeforeCreatVo beforeCreatVo) {
        return false;
    }

    /** 标签文字的自定义修改（改 relMap），默认不改；返回值不用 */
    protected boolean customChangeLabelValue(BeforeCreatVo beforeCreatVo) {
        return false;
    }

    /** 字段值转文字：基础资料取名称，日期 yyyy-MM-dd，布尔 是/否，空为空串 */
    protected String transferType(String number, Map<String, Object> dataMap) {
        Object value = dataMap.get(number);
        if (value == null) {
            // Null becomes an empty string, which drawFieldLabels then skips unless a name prefix
            // is added.
            return "";
        }
        if (value instanceof DynamicObject) {
            DynamicObject dy = (DynamicObject) value;
            // A basedata object without a name property falls back to its pk as text.
            return dy.containsProperty("name") ? dy.getString("name") : String.valueOf(dy.getPkValue());
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? ResManager.loadKDString("是", "AbstractCardDrawEdit_0", FORMID)
                    : ResManager.loadKDString("否", "AbstractCardDrawEdit_1", FORMID);
        }
        if (value instanceof BigDecimal) {
            // Using stripTrailingZeros together with toPlainString avoids both zero padding and
            // exponent form. For example, 12.500 gives 12.5 and 100 stays 100.
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(value);
    }

    /** 标签创建后的样式修改，默认不改 */
    protected void customChangeLabelStyle(AfterCreatVo afterCreatVo) {
    }

    /** true = 本条记录不显示该字段的显示名，默认 false */
    public boolean controlNameDisplay(Map<String, Object> dataMap, String number) {
        return false;
    }

    /** 附件展示方式：null 不展示，true 图片字段（imagetypeface/imagetypeback），false 附件列表 */
    protected Boolean isImageAttachment(Map<String, Object> dataMap) {
        return Boolean.FALSE;
    }

    /** 只能查看的卡片：编辑标签以查看状态打开弹窗，没有新增 */
    protected boolean isViewOnly() {
        return false;
    }

    /**
     * 删除：标签最后一个 _ 后的 id 对应的 delattachform（无则查询的实体）记录及其 delattach 附件，释放页面锁，重绘。
     */
    protected void handlerDel(String labelName) {
        // Options are read from the page cache copy that drawCards wrote.
        Map<String, Object> options = cachedTimeMap();
        // The id is the text after the last underscore, so delete keys must have an underscore
        // right before the id. For example, del_42 gives 42.
        String id = labelName.substring(labelName.lastIndexOf('_') + 1);
        String entityId = delEntity(options);
        Long pk = Long.valueOf(id);
        String panel = (String) options.get("delattach");
        // Attachments are listed before the delete, with delattach as the panel key; without
        // delattach no attachments are removed.
        List<Map<String, Object>> attachments = panel != null
                ? AttachmentServiceHelper.getAttachments(entityId, pk, panel) : new ArrayList<>();
        OperationResult result = OperationServiceHelper.executeOperate("delete", entityId, new Object[]{pk}, OperateOption.create());
        // On failure, the lock taken in confirmCallBack is released and the record, its
        // attachments and the cards are left unchanged.
        if (!result.isSuccess()) {
            MutexHelper.release(this.getView());
            this.getView().showOperationResult(result);
            return;
        }
        // Attachment removal runs only after a successful delete.
        for (Map<String, Object> attachment : attachments) {
            AttachmentServiceHelper.remove(entityId, pk, attachment.get("uid"));
        }
        // The lock is released on both paths, and here before the redraw.
        MutexHelper.release(this.getView());
        drawCards(new EventObject(this.getView()));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        // With nothing cached, no edit or delete prefix can match; only the add key and
        // view-prefixed keys still work.
        Map<String, Object> options = cachedTimeMap();
        // ADD_KEY is a fixed key, not a prefix, and is checked first.
        if (ADD_KEY.equals(key)) {
            showDialog(OperationStatus.ADDNEW, "cus_addnew", null);
            return;
        }
        // Edit prefixes are checked before delete prefixes, so a key matching both opens the
        // dialog.
        String editPrefix = matchPrefix(key, options.get("editprefix"), options.get("cardeditprefix"));
        if (editPrefix != null) {
            // The id is whatever follows the matched prefix. For example, prefix edit_ and key
            // edit_42 give 42.
            Long id = Long.valueOf(key.substring(editPrefix.length()));
            if (isViewOnly()) {
                showDialog(OperationStatus.VIEW, "cus_view", id);
            } else {
                showDialog(OperationStatus.EDIT, "cus_edit", id);
            }
            return;
        }
        if (matchPrefix(key, options.get("delprefix"), options.get("carddelprefix")) != null) {
            // viewmapcontract: the label in the delete slot views a contract (the subclass handles it), it deletes nothing
            if (!options.containsKey("viewmapcontract")) {
                // The key is cached because the answer arrives in confirmCallBack, which needs it
                // to find the record.
                this.getPageCache().put(CACHE_DEL_KEY, key);
                this.getView().showConfirm(ResManager.loadKDString("确认删除该条记录？", "AbstractCardDrawEdit_2", FORMID),
                        MessageBoxOptions.YesNo, new ConfirmCallBackListener(DEL_CALLBACK, this));
            }
            return;
        }
        // Reached only when no edit or delete prefix matched.
        if (key.startsWith(VIEW_PREFIX)) {
            showDialog(OperationStatus.VIEW, "cus_view", Long.valueOf(key.substring(VIEW_PREFIX.length())));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        // Other callbacks, and any answer but Yes, are ignored.
        if (!DEL_CALLBACK.equals(evt.getCallBackId()) || evt.getResult() != MessageBoxResult.Yes) {
            return;
        }
        String key = this.getPageCache().get(CACHE_DEL_KEY);
        Map<String, Object> options = cachedTimeMap();
        String entityId = delEntity(options);
        StringBuilder errInfo = new StringBuilder();
        // Locks the record id (the text after the last underscore) for delete on the same entity
        // handlerDel uses; handlerDel releases the lock on every path.
        if (!MutexHelper.require(this.getView(), entityId, key.substring(key.lastIndexOf('_') + 1), "delete", true, errInfo)) {
            this.getView().showErrorNotification(errInfo.toString());
            return;
        }
        handlerDel(key);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        if (DIALOG_CALLBACK.equals(evt.getActionId())) {
            // Redraws after the dialog closes, whatever happened in it, so saved changes appear.
            drawCards(new EventObject(this.getView()));
        }
    }

    /** 页签的弹窗：页签参数（含 employee、person）加 cus_status、pkid，关闭后重绘 */
    private void showDialog(OperationStatus status, String cusStatus, Long pkId) {
        Map<String, Object> params = ParamAnalysisUtil.getParams(this.getView().getFormShowParameter());
        String dialogId = (String) params.get("dialogpagenumber");
        // Without a dialogpagenumber param no dialog opens, and the click does nothing.
        if (HRStringUtils.isEmpty(dialogId)) {
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(dialogId);
        // All tab params are passed on, and cus_status and pkid are then set on top of them.
        parameter.setCustomParams(params);
        parameter.setCustomParam("cus_status", cusStatus);
        // pkid is left out for add-new, which passes null.
        if (pkId != null) {
            parameter.setCustomParam("pkid", pkId);
        }
        parameter.setStatus(status);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // This close callback makes closedCallBack redraw the cards.
        parameter.setCloseCallBack(new CloseCallBack(this, DIALOG_CALLBACK));
        this.getView().showForm(parameter);
    }

    private void drawCards(EventObject args) {
        // Cleared first so that a hook which skips the query or setChildFieldVo cannot redraw
        // stale rows.
        dataList = new ArrayList<>();
        compareVo = null;
        PreBindDataVo preBindDataVo = prefixHandlerBeforeBindData(args);
        // A null hook result draws nothing and leaves the previously cached options in place.
        if (preBindDataVo == null) {
            return;
        }
        // Cached after the hook, so the cache holds the prefixes and options the hook just set.
        this.getPageCache().put(CACHE_TIME_MAP, SerializationUtils.toJsonString(timeMap));
        FlexPanelAp panelAp = new FlexPanelAp();
        panelAp.setKey(CARD_PANEL);
        // A card value of "1" lays the cards out in a row; any other value lays them out in a
        // column.
        panelAp.setDirection("1".equals(timeMap.get("card")) ? "row" : "column");
        panelAp.setWrap(true);
        List<String> clickKeys = new ArrayList<>();
        // The add label appears only in edit mode, and only when some edit prefix is set.
        if (!isViewOnly() && (timeMap.get("editprefix") != null || timeMap.get("cardeditprefix") != null)) {
            panelAp.getItems().add(label(ADD_KEY, ResManager.loadKDString("新增", "AbstractCardDrawEdit_3", FORMID)));
            clickKeys.add(ADD_KEY);
        }
        // Without compareVo no record cards are drawn, even if rows were queried.
        if (compareVo != null) {
            for (Map<String, Object> dataMap : dataList) {
                panelAp.getItems().add(drawCard(dataMap, clickKeys));
            }
        }
        // The panel metadata is replaced as a whole, and click listeners are then registered for
        // every add and action key collected while drawing.
        this.getView().updateControlMetadata(CARD_PANEL, panelAp.createControl());
        this.addClickListeners(clickKeys.toArray(new String[0]));
    }

    private FlexPanelAp drawCard(Map<String, Object> dataMap, List<String> clickKeys) {
        Object id = dataMap.get("id");
        FlexPanelAp cardAp = new FlexPanelAp();
        // Card keys have the form card_<id>, as in card_42.
        cardAp.setKey("card_" + id);
        List<String> times = new ArrayList<>();
        for (String field : split(compareVo.getTimeFields())) {
            times.add(transferType(field, dataMap));
        }
        // Any time field at all yields a time label, even when its values are empty. For example,
        // values A and empty give "A ~ ".
        if (!times.isEmpty()) {
            cardAp.getItems().add(label("time_" + id, String.join(" ~ ", times)));
        }
        drawFieldLabels(cardAp, "head", compareVo.getHeadFields(), dataMap);
        drawFieldLabels(cardAp, "text", compareVo.getTextFields(), dataMap);
        drawFieldLabels(cardAp, "content", compareVo.getContentFields(), dataMap);
        // Attachments are drawn only when the attach option is Boolean true.
        if (Boolean.TRUE.equals(timeMap.get("attach"))) {
            drawAttachments(cardAp, dataMap);
        }
        boolean contract = timeMap.containsKey("viewmapcontract");
        // An action label is added once per non-null prefix, so setting both the timeline and the
        // card prefix gives two labels.
        addAction(cardAp, clickKeys, id, isViewOnly() ? ResManager.loadKDString("查看", "AbstractCardDrawEdit_4", FORMID)
                : ResManager.loadKDString("编辑", "AbstractCardDrawEdit_5", FORMID), timeMap.get("editprefix"), timeMap.get("cardeditprefix"));
        // With viewmapcontract, the delete-slot label shows the contract-view text, and click does
        // not delete.
        addAction(cardAp, clickKeys, id, contract ? ResManager.loadKDString("查看合同", "AbstractCardDrawEdit_6", FORMID)
                : ResManager.loadKDString("删除", "AbstractCardDrawEdit_7", FORMID), timeMap.get("delprefix"), timeMap.get("carddelprefix"));
        // The extra view label is offered only in edit mode, because in view-only mode the edit
        // slot already opens the view.
        if ("1".equals(timeMap.get("viewshowdialog")) && !isViewOnly()) {
            addAction(cardAp, clickKeys, id, ResManager.loadKDString("查看", "AbstractCardDrawEdit_4", FORMID), VIEW_PREFIX, null);
        }
        return cardAp;
    }

    private void drawFieldLabels(FlexPanelAp cardAp, String labType, String fields, Map<String, Object> dataMap) {
        for (String field : split(fields)) {
            // labMap starts with the field number as the display name, and relMap starts with the
            // converted value; customChangeLabelValue may rewrite both before they are read.
            Map<String, Object> labMap = new HashMap<>(4);
            labMap.put("number", field);
            labMap.put("displayname", field);
            Map<String, String> relMap = new HashMap<>(4);
            relMap.put(field, transferType(field, dataMap));
            BeforeCreatVo beforeCreatVo = new BeforeCreatVo(labType, labMap, dataMap, relMap);
            customChangeLabelValue(beforeCreatVo);
            // A true result skips the field, though the value hook has already run.
            if (createLabel(beforeCreatVo)) {
                continue;
            }
            String text = relMap.get(field);
            // Only content labels carry a display-name prefix. For example, display name n and
            // value v give n：v.
            if ("content".equals(labType) && !controlNameDisplay(dataMap, field)) {
                text = labMap.get("displayname") + "：" + text;
            }
            // 无内容的标签不画
            if (HRStringUtils.isEmpty(text)) {
                // A content label with a name prefix is never empty, so this skips only empty head
                // and text labels and content labels whose name is hidden.
                continue;
            }
            // Label keys have the form <field>_<id>, as in title_42.
            LabelAp labelAp = label(field + "_" + dataMap.get("id"), text);
            // The style hook sees the label before it is added to the card.
            customChangeLabelStyle(new AfterCreatVo(labType, labelAp));
            cardAp.getItems().add(labelAp);
        }
    }

    private void drawAttachments(FlexPanelAp cardAp, Map<String, Object> dataMap) {
        Boolean image = isImageAttachment(dataMap);
        Object id = dataMap.get("id");
        // A null from isImageAttachment means this row has no attachment section.
        if (image == null) {
            return;
        }
        if (image) {
            // Image mode shows the face and back image fields named in timeMap, each only when it
            // is set and non-empty for this row; the label shows the raw value.
            for (Object field : new Object[]{timeMap.get("imagetypeface"), timeMap.get("imagetypeback")}) {
                if (field != null && HRStringUtils.isNotEmpty(transferType((String) field, dataMap))) {
                    cardAp.getItems().add(label(field + "_" + id, String.valueOf(dataMap.get(field))));
                }
            }
            return;
        }
        // List mode uses only the panel keys among the attach fields and lists each attachment of
        // the row on the queried entity.
        for (String panel : split(compareVo.getAttachFields())) {
            if (!panel.startsWith("attachmentpanelap")) {
                continue;
            }
            int index = 0;
            for (Map<String, Object> attachment : AttachmentServiceHelper.getAttachments((String) timeMap.get("entity"), id, panel)) {
                // A running index keeps keys unique within a panel, as in <panel>_42_0 and
                // <panel>_42_1.
                cardAp.getItems().add(label(panel + "_" + id + "_" + (index++), String.valueOf(attachment.get("name"))));
            }
        }
    }

    private void addAction(FlexPanelAp cardAp, List<String> clickKeys, Object id, String text, Object prefix, Object cardPrefix) {
        // A null prefix skips its slot; the view action passes null as cardPrefix.
        for (Object p : new Object[]{prefix, cardPrefix}) {
            if (p != null) {
                cardAp.getItems().add(label(p + String.valueOf(id), text));
                clickKeys.add(p + String.valueOf(id));
            }
        }
    }

    private static LabelAp label(String key, String text) {
        LabelAp labelAp = new LabelAp();
        // Id and key are equal so that the registered click keys match the label.
        labelAp.setId(key);
        labelAp.setKey(key);
        labelAp.setName(new LocaleString(text));
        return labelAp;
    }

    /**
     * Returns the first non-null prefix the key starts with, or null; the prefixes are cast to
     * String.
     */
    private static String matchPrefix(String key, Object... prefixes) {
        for (Object prefix : prefixes) {
            if (prefix != null && key.startsWith((String) prefix)) {
                return (String) prefix;
            }
        }
        return null;
    }

    /** 删除作用的实体：delattachform，无则查询的实体 */
    private static String delEntity(Map<String, Object> options) {
        return (String) (options.get("delattachform") != null ? options.get("delattachform") : options.get("entity"));
    }

    private Map<String, Object> cachedTimeMap() {
        String cached = this.getPageCache().get(CACHE_TIME_MAP);
        // Nothing cached gives an empty map, so every prefix lookup returns null.
        return HRStringUtils.isEmpty(cached) ? new HashMap<>(0) : SerializationUtils.fromJsonString(cached, Map.class);
    }

    /**
     * Splits on commas, trims each part and drops blanks; null gives an empty list. For example,
     * "a, ,b " gives [a, b].
     */
    private static List<String> split(String fields) {
        List<String> out = new ArrayList<>();
        if (fields != null) {
            for (String field : Arrays.asList(fields.split(","))) {
                if (!field.trim().isEmpty()) {
                    out.add(field.trim());
                }
            }
        }
        return out;
    }
}
