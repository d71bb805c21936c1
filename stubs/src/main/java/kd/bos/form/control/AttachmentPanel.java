// Stand-in of the platform (kd.bos) for running the plugins here: an attachment panel whose bound files are logged.
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

import kd.bos.host.HostLog;

public class AttachmentPanel extends Control {
    public void bindData(List<Map<String, Object>> attachments) {
        HostLog.add("attachments: " + key + " " + attachments);
    }
}
