// Stand-in of the platform's attachment service (kd.bos) for running the plugins here: attachments are store rows of bos_attachment {entity, pk, panel, uid, name, url}.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.HostLog;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class AttachmentServiceHelper {
    private static final String ENTITY = "bos_attachment";

    private AttachmentServiceHelper() {
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject row : Store.query(ENTITY, new QFilter("entity", "=", formId), new QFilter("pk", "=", pkId),
                new QFilter("panel", "=", attachKey))) {
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("uid", row.getString("uid"));
            attachment.put("name", row.getString("name"));
            attachment.put("url", row.getString("url"));
            out.add(attachment);
        }
        return out;
    }

    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachment : attachments) {
            DynamicObject row = new DynamicObject(new DynamicObjectType(ENTITY));
            row.set("entity", formId);
            row.set("pk", pkId);
            row.set("panel", attachKey);
            row.set("uid", String.valueOf(attachment.get("uid")));
            row.set("name", attachment.get("name"));
            row.set("url", attachment.get("url"));
            Store.save(ENTITY, row);
            HostLog.add("attachment saved: " + formId + " " + pkId + " " + attachKey + " " + attachment.get("name"));
        }
    }

    public static void remove(String formId, Object pkId, Object uid) {
        for (DynamicObject row : Store.query(ENTITY, new QFilter("entity", "=", formId), new QFilter("pk", "=", pkId),
                new QFilter("uid", "=", String.valueOf(uid)))) {
            Store.delete(ENTITY, row.getPkValue());
            HostLog.add("attachment removed: " + formId + " " + pkId + " " + row.getString("name"));
        }
    }
}
