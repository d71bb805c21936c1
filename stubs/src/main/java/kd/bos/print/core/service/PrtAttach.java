// Stand-in of the platform's print service (kd.bos.print) for running the plugins here: the files a print task exported.
package kd.bos.print.core.service;

import java.util.ArrayList;
import java.util.List;

public class PrtAttach {
    private final String taskId;
    private final List<AttachDetail> attachDetail = new ArrayList<>();

    public PrtAttach(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public List<AttachDetail> getAttachDetail() {
        return attachDetail;
    }

    public static class AttachDetail {
        private final String attachId;
        private final String fileName;

        public AttachDetail(String attachId, String fileName) {
            this.attachId = attachId;
            this.fileName = fileName;
        }

        public String getAttachId() {
            return attachId;
        }

        public String getFileName() {
            return fileName;
        }
    }
}
