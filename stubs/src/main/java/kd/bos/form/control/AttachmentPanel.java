// Stand-in of the platform's attachment panel (kd.bos) for running the plugins here: the attachments are bos_attachment rows {interid, panel, name} of the form's data and this panel.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.HostLog;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class AttachmentPanel extends Control {
    private List<Map<String, Object>> attachments;

    public List<Map<String, Object>> getAttachmentData() {
        if (attachments == null) {
            attachments = new ArrayList<>();
            Object pk = view.getModel().getDataEntity().getPkValue();
            for (DynamicObject row : Store.query("bos_attachment", new QFilter("interid", "=", pk), new QFilter("panel", "=", key))) {
                attachments.add(row.values());
            }
        }
        return new ArrayList<>(attachments);
    }

    public void remove(Map<String, Object> attachment) {
        attachments.remove(attachment);
        HostLog.add("attachment removed: " + key + " " + attachment.get("name"));
    }
}
