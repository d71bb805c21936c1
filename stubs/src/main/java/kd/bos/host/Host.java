// Stand-in host (kd.bos) for running the plugins here: the open forms (top last), the current user, opening and closing forms with their callbacks.
package kd.bos.host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.report.ReportView;

public final class Host {
    private static final List<FormView> STACK = new ArrayList<>();
    private static long userId;
    private static int pages;

    private Host() {
    }

    public static synchronized void reset() {
        Operations.reset();
        STACK.clear();
        userId = 0L;
        pages = 0;
        Store.clear();
        HostLog.drain();
    }

    public static long getUserId() {
        return userId;
    }

    public static void setUserId(long id) {
        userId = id;
    }

    public static FormView top() {
        return STACK.isEmpty() ? null : STACK.get(STACK.size() - 1);
    }

    public static FormView find(String pageId) {
        for (FormView view : STACK) {
            if (pageId != null && pageId.equals(view.getPageId())) {
                return view;
            }
        }
        return null;
    }

    /** Opens a form with its plugins; custom params pass through JSON as they do between client and server. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        FormRegistry.Form form = FormRegistry.get(parameter.getFormId());
        if (!form.registered && parameter instanceof ListShowParameter && ((ListShowParameter) parameter).getBillFormId() != null) {
            form = FormRegistry.get(((ListShowParameter) parameter).getBillFormId());
            if (form.list != null) {
                form = FormRegistry.get(form.list);
            } else if (!form.isList()) {
                form = FormRegistry.get(parameter.getFormId());
                form.kind = "list";
                form.entity = ((ListShowParameter) parameter).getBillFormId();
            }
        }
        if (form.isList() && ((parameter instanceof ListShowParameter && ((ListShowParameter) parameter).getBillFormId() == null)
                || !(parameter instanceof ListShowParameter))) {
            ListShowParameter list = new ListShowParameter();
            copy(parameter, list);
            list.setBillFormId(form.entity);
            parameter = list;
        }
        String json = JSON.toJSONString(parameter.getCustomParams(), SerializerFeature.DisableCircularReferenceDetect);
        Map<String, Object> params = JSONObject.parseObject(json);
        longs(params);
        // a param given as an int stays an int, as the platform hands back the object it was given
        parameter.getCustomParams().forEach((k, v) -> {
            if (v instanceof Integer) {
                params.put(k, v);
            }
        });
        parameter.getCustomParams().clear();
        parameter.getCustomParams().putAll(params);
        parameter.getPageId();
        parameter.setParentPageId(parent == null ? null : parent.getPageId());
        parameter.setRootPageId(parent == null ? parameter.getPageId() : parent.getFormShowParameter().getRootPageId());
        if (parameter.getAppId() == null) {
            parameter.setAppId(form.app != null || parent == null ? form.app : parent.getFormShowParameter().getAppId());
        }
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        HostLog.add("opened " + parameter.getFormId() + " [" + parameter.getOpenStyle() + ", "
                + parameter.getStatus() + (pk == null ? "" : ", pk=" + pk) + "] " + HostLog.brief(json)
                + (form.registered ? "" : " (form not in the registry)"));
        FormView view = form.isList() ? new ListView(form, parameter, parent)
                : "report".equals(form.kind) ? new ReportView(form, parameter, parent)
                : "bill".equals(form.kind) || "base".equals(form.kind) ? new kd.bos.mvc.bill.BillView(form, parameter, parent) : new FormView(form, parameter, parent);
        for (String className : form.plugins) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(view);
                view.getPlugins().add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plugin " + className, e);
            }
        }
        STACK.add(view);
        if (!view.open()) {
            STACK.remove(view);
        }
        return view;
    }

    /** Whole numbers come back as Long, as the platform keeps a Long custom param. */
    @SuppressWarnings("unchecked")
    private static Object longs(Object v) {
        if (v instanceof Map) {
            ((Map<String, Object>) v).replaceAll((k, x) -> longs(x));
        } else if (v instanceof List) {
            ((List<Object>) v).replaceAll(Host::longs);
        }
        return v instanceof Integer ? Long.valueOf((Integer) v) : v;
    }

    private static void copy(FormShowParameter from, FormShowParameter to) {
        to.setFormId(from.getFormId());
        to.setCustomParams(from.getCustomParams());
        to.setStatus(from.getStatus());
        to.getOpenStyle().setShowType(from.getOpenStyle().getShowType());
        to.setCloseCallBack(from.getCloseCallBack());
        to.setPageId(from.getPageId());
        to.setCaption(from.getCaption());
    }

    /** Closes a form; its parent's plugin named in the close callback gets closedCallBack with the returned data. */
    public static void close(FormView view) {
        if (!STACK.contains(view) || Operations.deferClose(view)) {
            return;
        }
        BeforeClosedEvent before = new BeforeClosedEvent(view);
        view.fire(p -> p.beforeClosed(before));
        if (before.isCancel()) {
            HostLog.add("close cancelled: " + view.getForm().id);
            return;
        }
        STACK.remove(view);
        // forms shown inside it go with it
        STACK.removeIf(child -> child.getParentView() == view && child.getFormShowParameter().getOpenStyle().getShowType() == ShowType.InContainer);
        HostLog.add("closed " + view.getFormShowParameter().getFormId());
        view.fire(p -> p.pageRelease(new EventObject(view)));
        CloseCallBack callBack = view.getFormShowParameter().getCloseCallBack();
        FormView parent = (FormView) view.getParentView();
        if (callBack == null || parent == null) {
            return;
        }
        ClosedCallBackEvent event = new ClosedCallBackEvent(view, callBack.getActionId(), view.getReturnData());
        if (callBack.getPlugin() instanceof AbstractFormPlugin && parent.getPlugins().contains(callBack.getPlugin())) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(event);
        } else {
            parent.fire(p -> p.closedCallBack(event));
        }
    }

    /** Answers the newest open confirmation: its listener's plugin (or every plugin of the form) gets confirmCallBack. */
    public static void answer(String answer) {
        for (int i = STACK.size() - 1; i >= 0; i--) {
            FormView view = STACK.get(i);
            if (view.hasConfirm()) {
                ConfirmCallBackListener listener = view.takeConfirm();
                MessageBoxResult result = "OK".equalsIgnoreCase(answer) ? MessageBoxResult.Yes : MessageBoxResult.valueOf(answer);
                MessageBoxClosedEvent event = new MessageBoxClosedEvent(view, listener == null ? null : listener.getCallBackId(), result);
                if (listener != null && listener.getPlugin() instanceof AbstractFormPlugin) {
                    ((AbstractFormPlugin) listener.getPlugin()).confirmCallBack(event);
                } else if (listener != null) {
                    view.fire(p -> p.confirmCallBack(event));
                }
                return;
            }
        }
        HostLog.add("no confirmation is open");
    }

    /** Brings the newest open form with this id to the top (the console's "top" command: a form shown in a container and its parent). */
    public static FormView raise(String formId) {
        for (int i = STACK.size() - 1; i >= 0; i--) {
            if (formId.equals(STACK.get(i).getFormShowParameter().getFormId()) || formId.equals(STACK.get(i).getForm().id)) {
                FormView view = STACK.remove(i);
                STACK.add(view);
                return view;
            }
        }
        return null;
    }

    public static synchronized String nextPageId() {
        return "page" + (++pages);
    }
}
