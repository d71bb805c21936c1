// Stand-in of the platform's service dispatch (kd.bos) for running the plugins here: the person service answers from the store's hrpi_person rows;
// the identity service checks a mainland resident ID number (18 characters, the last a check digit by GB 11643); no other service is installed.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public final class DispatchServiceHelper {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK = "10X98765432";

    private DispatchServiceHelper() {
    }

    public static Object invokeBOSService(String app, String service, String method, Object... args) {
        if (!"IIdentityService".equals(service) || !"validIdentityCardNo".equals(method)) {
            throw new UnsupportedOperationException("service not installed: " + app + "." + service + "." + method);
        }
        String number = args[2] == null ? "" : args[2].toString().toUpperCase();
        boolean ok = number.matches("\\d{17}[\\dX]");
        if (ok) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (number.charAt(i) - '0') * WEIGHTS[i];
            }
            ok = CHECK.charAt(sum % 11) == number.charAt(17);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("isSuccess", ok);
        return result;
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
