// Stand-in of the platform (kd.bos) for running the plugins here: client calls of a view, logged for the console.
package kd.bos.mvc.form;

import java.util.Arrays;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IClientViewProxy;
import kd.bos.host.HostLog;

public class ClientViewProxy implements IClientViewProxy {

    @Override
    public void invokeControlMethod(String key, String method, Object... args) {
        HostLog.add("client: " + key + "." + method + Arrays.deepToString(args));
    }

    @Override
    public void addAction(String action, Object param) {
        HostLog.add("client action: " + action + " " + JSON.toJSONString(param));
    }

    public void setFieldProperty(String key, String property, Object value) {
        HostLog.add("client field property: " + key + "." + property + " = " + value);
    }
}
