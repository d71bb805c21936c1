// Stand-in of the platform (kd.bos) for running the plugins here: an attachment panel with its upload listeners; its files are the bos_attachment rows of the form's entity, data and this panel.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadListener;
import kd.bos.host.HostLog;
import kd.bos.servicehelper.AttachmentServiceHelper;

public class AttachmentPanel extends Control {
    private final List<UploadListener> uploadListeners = new ArrayList<>();
    private List<Map<String, Object>> attachments;

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public List<UploadListener> getUploadListeners() {
        return uploadListeners;
    }

    public List<Map<String, Object>> getAttachmentData() {
        if (attachments == null) {
            attachments = AttachmentServiceHelper.getAttachments(view.getEntityId(), view.getModel().getDataEntity().getPkValue(), key);
        }
        return new ArrayList<>(attachments);
    }

    /** Removed from the panel; the file goes when the form is saved. */
    public void remove(Map<String, Object> attachment) {
        attachments.remove(attachment);
        HostLog.add("attachment removed: " + key + " " + attachment.get("name"));
    }
}
