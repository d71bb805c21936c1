// Stand-in of the platform (kd.bos) for running the plugins here: client calls of a view, logged for the console.
package kd.bos.mvc.form;

import java.util.Arrays;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.host.HostLog;

public class ClientViewProxy implements IClientViewProxy {
    private final IFormView view;

    public ClientViewProxy(IFormView view) {
        this.view = view;
    }

    /** Logged; an attachment panel's removeAttachment also takes the file off the panel, as the client does. */
    @Override
    public void invokeControlMethod(String key, String method, Object... args) {
        HostLog.add("client: " + key + "." + method + Arrays.deepToString(args));
        if ("removeAttachment".equals(method) && view.getControl(key) instanceof AttachmentPanel) {
            ((AttachmentPanel) view.getControl(key)).clientRemove(((Map<?, ?>) args[0]).get("uid"));
        }
    }

    @Override
    public void addAction(String action, Object param) {
        HostLog.add("client action: " + action + " " + JSON.toJSONString(param));
    }

    @Override
    public void setFieldProperty(String key, String property, Object value) {
        HostLog.add("client: " + key + "." + property + " = " + kd.bos.host.Values.format(value));
    }
}
