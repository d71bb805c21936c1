// Stand-in of the platform's network-mutex helper (kd.bos) for running the plugins here: the host holds no locks; a release is logged.
package kd.bos.form.operate;

import kd.bos.form.IFormView;
import kd.bos.host.HostLog;

public class MutexHelper {

    public static void release(IFormView view) {
        HostLog.add("mutex released: " + view.getEntityId());
    }
}
