// Stand-in of the platform's form view (kd.bos) for running the plugins here: fires the plugins' events and records what they ask of the screen.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.FormRegistry;
import kd.bos.host.Host;
import kd.bos.host.HostDataModel;
import kd.bos.host.HostLog;
import kd.bos.host.Operations;
import kd.bos.host.PageCache;
import kd.bos.host.Store;
import kd.bos.host.Values;

public class FormView implements IFormView {
    protected final FormRegistry.Form form;
    protected final FormShowParameter parameter;
    protected final HostDataModel model;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    protected final FormView parent;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Set<String> hidden = new LinkedHashSet<>();
    private final Set<String> disabled = new LinkedHashSet<>();
    private final Set<String> mustInput = new LinkedHashSet<>();
    private final Map<String, Map<String, Object>> drawn = new LinkedHashMap<>();
    private final Map<String, String> drawnTypes = new LinkedHashMap<>();
    private ConfirmCallBackListener pendingConfirm;
    private Object returnData;
    private final ClientViewProxy clientProxy = new ClientViewProxy(this);
    private final Set<String> resolving = new java.util.HashSet<>();

    public FormView(FormRegistry.Form form, FormShowParameter parameter, FormView parent) {
        this.form = form;
        this.parameter = parameter;
        this.parent = parent;
        this.model = new HostDataModel(form);
        model.setChangeListener(e -> fire(p -> p.propertyChanged(e)));
    }

    public FormRegistry.Form getForm() {
        return form;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    /** The open lifecycle: loadCustomControlMetas (the controls drawn are recorded), initialize, registerListener, preOpenForm, new or loaded data, beforeBindData, afterBindData. */
    public boolean open() {
        EventObject e = new EventObject(this);
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(parameter);
        fire(p -> p.loadCustomControlMetas(metas));
        for (Map<String, Object> item : metas.getItems()) {
            updateControlMetadata(String.valueOf(item.get("key")), item);
        }
        fire(AbstractFormPlugin::initialize);
        fire(p -> p.registerListener(e));
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(parameter);
        fire(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            HostLog.add("open cancelled: " + form.id);
            return false;
        }
        loadData();
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
        return true;
    }

    protected void loadData() {
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (pk == null) {
            pk = parameter.getCustomParam("pk");
        }
        DynamicObject row = pk == null ? null : Store.find(form.entity, pk);
        if (row != null && parameter.getCustomParam("iscopy") != null) {
            // a copy: the row's data as a new bill (pk 0, entry rows without ids)
            row.set("id", 0L);
            row.values().values().stream().filter(v -> v instanceof kd.bos.dataentity.entity.DynamicObjectCollection)
                    .forEach(v -> ((kd.bos.dataentity.entity.DynamicObjectCollection) v).forEach(r -> r.values().remove("id")));
            model.setDataEntity(row);
            fire(p -> p.afterCopyData(new EventObject(this)));
            return;
        }
        if (row != null) {
            model.setDataEntity(row);
            attachmentPanels().forEach(panel -> panel.load(row.getPkValue()));
            fire(p -> p.loadData(new LoadDataEventArgs(model)));
            fire(p -> p.afterLoadData(new EventObject(this)));
            return;
        }
        BizDataEventArgs args = new BizDataEventArgs(this);
        fire(p -> p.createNewData(args));
        if (args.getDataEntity() instanceof DynamicObject) {
            model.setDataEntity((DynamicObject) args.getDataEntity());
        } else if (form.kind.equals("base")) {
            // a new base-data record's pk is 0 until it is saved
            model.getDataEntity().set("id", 0L);
        }
        form.defaults.forEach((key, value) -> {
            if (!model.getDataEntity().containsProperty(key)) {
                model.getDataEntity().set(key, value);
            }
        });
        fire(p -> p.afterCreateNewData(new EventObject(model)));
    }

    /** The attachment panels (forms.json) that hold the files of the form's record: a bill's or base data's, not a dynamic form's. */
    public List<AttachmentPanel> attachmentPanels() {
        if (!"bill".equals(form.kind) && !"base".equals(form.kind)) {
            return new ArrayList<>();
        }
        return form.controls.keySet().stream().filter(k -> "AttachmentPanel".equals(form.controls.get(k)))
                .map(k -> (AttachmentPanel) getControl(k)).collect(Collectors.toList());
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null && !resolving.add(key)) {
            // asked again while the plugins are asked for it
            control = createControl(key);
            controls.put(key, control);
        } else if (control == null) {
            // a plugin may supply the control (onGetControl), else the registry's type makes it
            kd.bos.form.events.OnGetControlArgs args = new kd.bos.form.events.OnGetControlArgs(this, key);
            try {
                fire(p -> p.onGetControl(args));
            } finally {
                resolving.remove(key);
            }
            control = args.getControl() != null ? args.getControl() : controls.containsKey(key) ? controls.get(key) : createControl(key);
            controls.put(key, control);
        }
        return (T) control;
    }

    private Control createControl(String key) {
        String type = form.controls.containsKey(key) ? form.controls.get(key) : drawnTypes.get(key);
        Control control = null;
        if ("none".equals(type)) {
            // a key the registry marks as not on this form: the platform answers null
            return null;
        } else if (type != null) {
            for (String pkg : new String[]{"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.form.container.", "kd.bos.form.cardentry.", "kd.bos.list.", "kd.bos.report.", "kd.bos.ext.form.control."}) {
                try {
                    control = (Control) Class.forName(pkg + type).getDeclaredConstructor().newInstance();
                    break;
                } catch (ReflectiveOperationException ex) {
                    // next package
                }
            }
            if (control == null) {
                throw new IllegalStateException("no control type " + type);
            }
        } else if (form.entries.containsKey(key)) {
            control = new EntryGrid();
        } else if (form.basedata.containsKey(key)) {
            control = new BasedataEdit();
        } else if (Values.fieldType(form.entity, key) != null) {
            // a field of the form's entity (entities.json)
            control = new FieldEdit();
        } else {
            control = new Control();
        }
        control.setKey(key);
        control.setView(this);
        return control;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return form.entity;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return Host.find(pageId);
    }

    @Override
    public IFormView getView(String pageId) {
        return Host.find(pageId);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            if (Boolean.TRUE.equals(visible)) {
                hidden.remove(key);
            } else {
                hidden.add(key);
            }
            HostLog.add((Boolean.TRUE.equals(visible) ? "shown: " : "hidden: ") + key);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            if (Boolean.TRUE.equals(enable)) {
                disabled.remove(key);
            } else {
                disabled.add(key);
            }
            HostLog.add((Boolean.TRUE.equals(enable) ? "enabled: " : "disabled: ") + key);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            setEnable(enable, key + "[" + row + "]");
        }
    }

    /** A field made must-input (or not) by its control's setMustInput. */
    public void setMustInput(String key, boolean must) {
        if (must) {
            mustInput.add(key);
        } else {
            mustInput.remove(key);
        }
    }

    /** The shown must-input fields left empty, when the operation saves the form's data (save, submit, or one of the form's saveops). */
    public List<String> emptyMustInput(String operationKey) {
        List<String> empty = new ArrayList<>();
        if ("save".equals(operationKey) || "submit".equals(operationKey) || form.saveops.contains(operationKey)) {
            mustInput.stream().filter(key -> shown(key) && ObjectUtils.isEmpty(model.getValue(key))).forEach(empty::add);
        }
        return empty;
    }

    /** Whether a control is shown: neither it nor a panel holding it is hidden. */
    private boolean shown(String key) {
        return !hidden.contains(key) && form.panels.entrySet().stream().filter(p -> p.getValue().contains(key)).allMatch(p -> shown(p.getKey()));
    }

    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
        HostLog.add("status: " + status);
    }

    @Override
    public void showTipNotification(String msg) {
        HostLog.add("tip: " + msg);
    }

    @Override
    public void showTipNotification(String msg, Integer duration) {
        showTipNotification(msg);
    }

    @Override
    public void showFieldTip(kd.bos.form.FieldTip fieldTip) {
        HostLog.add("field tip: " + fieldTip);
    }

    @Override
    public void showErrorNotification(String msg) {
        HostLog.add("error: " + msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        HostLog.add("success: " + msg);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        pendingConfirm = listener;
        HostLog.add("confirm: " + msg + " [" + options + (listener == null ? "" : ", " + listener.getCallBackId()) + "]");
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options) {
        showConfirm(msg, options, null);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        showConfirm(msg, options, listener);
    }

    @Override
    public void showConfirm(String title, String msg, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        showConfirm(title + ": " + msg, options, listener);
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener,
                            Map<Integer, String> buttonNames) {
        showConfirm(msg.replace("\r\n", " ") + (detail == null || detail.isEmpty() ? "" : " (" + detail + ")") + " " + buttonNames.values(), options, listener);
    }

    public ConfirmCallBackListener takeConfirm() {
        ConfirmCallBackListener listener = pendingConfirm;
        pendingConfirm = null;
        return listener;
    }

    public boolean hasConfirm() {
        return pendingConfirm != null;
    }

    @Override
    public void showForm(FormShowParameter showParameter) {
        Host.open(showParameter, this);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        showOperationResult(result, "");
    }

    @Override
    public void showOperationResult(OperationResult result, String title) {
        List<IOperateInfo> errors = result.getAllErrorOrValidateInfo();
        HostLog.add("operation result " + title + ": " + (result.isSuccess() ? "success" : "failed")
                + ", " + result.getSuccessPkIds().size() + " done");
        for (IOperateInfo info : errors) {
            HostLog.add("  " + info.getMessage());
        }
    }

    @Override
    public OperationResult invokeOperation(String key) {
        return invokeOperation(key, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String key, OperateOption option) {
        return Operations.invoke(this, key, option);
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    @Override
    public void close() {
        Host.close(this);
    }

    /**
     * The updateView overloads do nothing in this stub, whereas the platform's push the model's
     * current values to the client.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int row) {
    }

    public String getFormId() {
        return parameter.getFormId();
    }

    @Override
    public void download(String url) {
        HostLog.add("download: " + url);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        if (!"FlexPanel".equals(metadata.get("type"))) {
            HostLog.add("control metadata: " + key + " " + metadata.keySet());
            return;
        }
        drawn.put(key, metadata);
        List<String> lines = new ArrayList<>();
        drawnLines(metadata, "", lines);
        // the labels drawn anew are new controls (without the listeners of the ones they replace)
        lines.stream().filter(l -> l.trim().startsWith("label ")).forEach(l -> controls.remove(l.trim().split("[ :]")[1]));
        HostLog.add("drawn: " + key + " (" + lines.stream().filter(l -> l.trim().startsWith("label")).count() + " labels)");
    }

    /** A drawn panel as lines, one a label with its text; a drawn label becomes a Label control of the form. */
    @SuppressWarnings("unchecked")
    private void drawnLines(Map<String, Object> item, String indent, List<String> lines) {
        String key = String.valueOf(item.get("key"));
        if ("Label".equals(item.get("type"))) {
            drawnTypes.put(key, "Label");
            lines.add(indent + "label " + key + ": " + item.get("text") + (item.containsKey("width") ? " (width " + item.get("width") + ")" : ""));
            return;
        }
        lines.add(indent + "panel " + key + (item.containsKey("direction") ? " (" + item.get("direction") + ", wrap " + item.get("wrap")
                + (item.get("alignItems") == null ? "" : ", " + item.get("alignItems")) + ")" : ""));
        for (Map<String, Object> child : (List<Map<String, Object>>) item.get("items")) {
            drawnLines(child, indent + "  ", lines);
        }
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void setFormTitle(LocaleString title) {
        HostLog.add("title: " + title.getLocaleValue());
    }

    @Override
    public void previewAttachment(Map<String, Object> attachment) {
        HostLog.add("preview: " + attachment.get("name") + " " + attachment.get("url"));
    }

    @Override
    public void cacheFormShowParameter() {
    }

    /** The view's services: the client proxy (what a plugin pushes to the client is logged) and the page cache. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type.isInstance(clientProxy)) {
            return (T) clientProxy;
        }
        if (type.isInstance(pageCache)) {
            return (T) pageCache;
        }
        return null;
    }

    @Override
    public void executeClientCommand(String command, Object... args) {
        HostLog.add("client command: " + command + java.util.Arrays.deepToString(args));
    }

    /** The whole state, for the console's show command. */
    public List<String> describe() {
        List<String> out = new ArrayList<>();
        out.add("form " + form.id + " (" + form.kind + ", " + parameter.getStatus() + ", page " + getPageId() + ")");
        out.add("params: " + HostLog.brief(String.valueOf(parameter.getCustomParams())));
        out.add("data: " + model.getDataEntity());
        out.add("hidden: " + hidden);
        out.add("disabled: " + disabled);
        out.add("cache: " + pageCache.all());
        for (Map<String, Object> panel : drawn.values()) {
            drawnLines(panel, "", out);
        }
        return out;
    }
}
