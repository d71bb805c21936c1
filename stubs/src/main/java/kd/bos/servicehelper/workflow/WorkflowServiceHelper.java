// Stand-in of the platform's workflow service (kd.bos) for running the plugins here: no workflow runs here, an abandoned process is shown.
package kd.bos.servicehelper.workflow;

import kd.bos.host.HostLog;

public final class WorkflowServiceHelper {
    private WorkflowServiceHelper() {
    }

    public static void abandonByBusienssKey(String businessKey) {
        HostLog.add("workflow abandoned: " + businessKey);
    }
}
