// Stand-in of the platform's attachment panel (kd.bos) for running the plugins here: the attachments shown, one map each (uid, name, url, size).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.host.HostLog;

public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> attachments = new ArrayList<>();

    public List<Map<String, Object>> getAttachmentData() {
        return new ArrayList<>(attachments);
    }

    public void upload(List<Map<String, Object>> data) {
        attachments.addAll(data);
        data.forEach(a -> HostLog.add("attachment: " + key + " + " + a.get("name")));
    }

    public void remove(Map<String, Object> attachment) {
        attachments.remove(attachment);
        HostLog.add("attachment: " + key + " - " + attachment.get("name"));
    }
}
