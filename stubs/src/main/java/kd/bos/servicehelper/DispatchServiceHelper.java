// Stand-in of the platform's service dispatch (kd.bos) for running the plugins here: the person service answers from the store's hrpi_person rows; no other service is installed.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public final class DispatchServiceHelper {
    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        if ("IHRPIPersonService".equals(service) && "getPersonBaseInfo".equals(method)) {
            DynamicObject person = Store.find("hrpi_person", args[0]);
            Map<String, Object> info = new HashMap<>(4);
            if (person != null) {
                info.put("gender", person.getString("gender.name"));
                info.put("headsculpture", person.getString("headsculpture"));
            }
            return info;
        }
        throw new UnsupportedOperationException("service not installed: " + app + "." + service + "." + method);
    }
}
