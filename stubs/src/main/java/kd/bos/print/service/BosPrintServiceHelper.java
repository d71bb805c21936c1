// Stand-in of the platform's print service (kd.bos.print) for running the plugins here: runs each task through the host's print engine.
package kd.bos.print.service;

import kd.bos.host.PrintHost;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;

public class BosPrintServiceHelper {

    public static PrtAttach execPrint(PrintWork work) {
        PrtAttach attach = new PrtAttach(PrintHost.newTaskId());
        for (PrintTask task : work.getTaskList()) {
            String name = PrintHost.print(task.getTplId(), task.getPkIds(), work.getExpType());
            attach.getAttachDetail().add(new PrtAttach.AttachDetail(attach.getTaskId() + "-" + attach.getAttachDetail().size(), name));
        }
        return attach;
    }
}
