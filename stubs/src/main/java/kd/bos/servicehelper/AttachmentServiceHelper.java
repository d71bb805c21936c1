// Stand-in of the platform's attachment service (kd.bos) for running the plugins here: attachments are rows of the store entity bos_attachment {entity, pk, panel, uid, name, url, size}; url is a file of this machine.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class AttachmentServiceHelper {
    public static final String ATTACHMENTS = "bos_attachment";

    private AttachmentServiceHelper() {
    }

    public static List<Map<String, Object>> getAttachments(String entity, Object pk, String panel, boolean withTempUrl) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject row : Store.query(ATTACHMENTS, new QFilter("entity", "=", entity), new QFilter("pk", "=", pk),
                new QFilter("panel", "=", panel))) {
            Map<String, Object> attachment = new LinkedHashMap<>();
            for (String key : new String[]{"uid", "name", "url", "size"}) {
                attachment.put(key, row.get(key));
            }
            out.add(attachment);
        }
        return out;
    }
}
