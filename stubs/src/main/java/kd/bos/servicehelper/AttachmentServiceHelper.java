// Stand-in of the platform's attachment service (kd.bos) for running the plugins here: a bill's files are rows of the store entity bos_attachment {uid, entity, pk, panel, name, url}.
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
    public static final String ATTACHMENTS = "bos_attachment";
    /** Files uploaded to a panel but not yet saved carry a url under this prefix. */
    public static final String TEMP = "tempfile/";

    private AttachmentServiceHelper() {
    }

    public static List<Map<String, Object>> getAttachments(String entity, Object pk, String panel) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject row : Store.query(ATTACHMENTS, new QFilter("entity", "=", entity),
                new QFilter("pk", "=", String.valueOf(pk)), new QFilter("panel", "=", panel))) {
            Map<String, Object> file = new LinkedHashMap<>();
            file.put("uid", row.getString("uid"));
            file.put("name", row.getString("name"));
            file.put("url", row.getString("url"));
            file.put("attPkId", row.getLong("id"));
            out.add(file);
        }
        return out;
    }

    public static List<Map<String, Object>> getAttachments(String entity, Object pk, String panel, boolean withTemp) {
        return getAttachments(entity, pk, panel);
    }

    public static void remove(String entity, Object pk, Object uid) {
        for (DynamicObject row : Store.query(ATTACHMENTS, new QFilter("entity", "=", entity),
                new QFilter("pk", "=", String.valueOf(pk)), new QFilter("uid", "=", uid))) {
            Store.delete(ATTACHMENTS, row.getPkValue());
            HostLog.add("attachment removed: " + entity + " " + pk + " " + row.getString("name"));
        }
    }

    public static boolean isTempAttachment(Map<String, Object> file) {
        return String.valueOf(file.get("url")).startsWith(TEMP);
    }

    /** Moves a temporary upload into the file service: the stored path. */
    public static String saveTempToFileService(String url, String app, String entity, Object pk, String name) {
        return url.startsWith(TEMP) ? "/" + app + "/" + entity + "/" + pk + "/" + name : url;
    }

    /** Files whose uid the bill's panel already holds are kept as they are. */
    public static void upload(String entity, Object pk, String panel, List<Map<String, Object>> files) {
        for (Map<String, Object> file : files) {
            if (file.get("uid") != null && !Store.query(ATTACHMENTS, new QFilter("entity", "=", entity), new QFilter("pk", "=", String.valueOf(pk)),
                    new QFilter("panel", "=", panel), new QFilter("uid", "=", file.get("uid"))).isEmpty()) {
                continue;
            }
            DynamicObject row = new DynamicObject(new DynamicObjectType(ATTACHMENTS));
            row.set("uid", file.get("uid"));
            row.set("entity", entity);
            row.set("pk", String.valueOf(pk));
            row.set("panel", panel);
            row.set("name", file.get("name"));
            row.set("url", file.get("url"));
            Store.save(ATTACHMENTS, row);
            HostLog.add("attachment saved: " + entity + " " + pk + " " + panel + " " + file.get("name") + " " + file.get("url"));
        }
    }
}
