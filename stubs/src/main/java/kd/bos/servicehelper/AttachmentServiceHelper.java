// Stand-in of the platform's attachment service (kd.bos) for running the plugins here: attachments are rows of the store entity bos_attachment {formid, pk, panel, name}.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class AttachmentServiceHelper {
    private AttachmentServiceHelper() {
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pk, String panel) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject row : Store.query("bos_attachment", new QFilter("formid", "=", formId), new QFilter("pk", "=", pk),
                new QFilter("panel", "=", panel))) {
            out.add(new LinkedHashMap<>(row.values()));
        }
        return out;
    }
}
