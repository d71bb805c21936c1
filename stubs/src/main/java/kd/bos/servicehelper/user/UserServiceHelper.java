// Stand-in of the platform's user service (kd.bos) for running the plugins here.
package kd.bos.servicehelper.user;

import kd.bos.host.Host;

public final class UserServiceHelper {
    private UserServiceHelper() {
    }

    public static long getCurrentUserId() {
        return Host.getUserId();
    }
}
