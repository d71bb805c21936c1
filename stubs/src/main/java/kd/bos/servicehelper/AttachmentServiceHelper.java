// Stand-in of the platform's attachment service (kd.bos) for running the plugins here: attachments are rows of bos_attachment
// {finterid (the bill's pk), fbilltype (its form), fattachmentpanel, uid, name, url, size}.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.HostLog;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class AttachmentServiceHelper {
    /** Files uploaded to a panel but not yet saved carry a url under this prefix (the host's temp files). */
    public static final String TEMP = "tempfile/";

    public static List<Map<String, Object>> getAttachments(String formId, Object pk, String panel) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject row : Store.query("bos_attachment", new QFilter("fbilltype", "=", formId),
                new QFilter("finterid", "=", pk), new QFilter("fattachmentpanel", "=", panel))) {
            Map<String, Object> att = new HashMap<>();
            att.put("uid", row.getString("uid"));
            att.put("name", row.getString("name"));
            att.put("url", row.getString("url"));
            att.put("relativeUrl", row.getString("url"));
            att.put("size", row.get("size"));
            att.put("status", "success");
            att.put("attPkId", row.getLong("id"));
            out.add(att);
        }
        return out;
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pk, String panel, boolean withTemp) {
        return getAttachments(formId, pk, panel);
    }

    public static void remove(String formId, Object pk, Object uid) {
        for (DynamicObject row : Store.query("bos_attachment", new QFilter("fbilltype", "=", formId),
                new QFilter("finterid", "=", pk), new QFilter("uid", "=", uid))) {
            Store.delete("bos_attachment", row.getPkValue());
            HostLog.add("attachment removed: " + formId + " " + pk + " " + row.getString("name"));
        }
    }

    public static boolean isTempAttachment(Map<String, Object> file) {
        return String.valueOf(file.get("url")).startsWith(TEMP);
    }

    /** Moves a temporary upload into the file service: the stored path. */
    public static String saveTempToFileService(String url, String app, String formId, Object pk, String name) {
        return url.startsWith(TEMP) ? "/" + app + "/" + formId + "/" + pk + "/" + name : url;
    }

    /** Files whose uid the bill's panel already holds are kept as they are. */
    public static void upload(String formId, Object pk, String panel, List<Map<String, Object>> files) {
        for (Map<String, Object> file : files) {
            if (file.get("uid") != null && !Store.query("bos_attachment", new QFilter("fbilltype", "=", formId), new QFilter("finterid", "=", pk),
                    new QFilter("fattachmentpanel", "=", panel), new QFilter("uid", "=", file.get("uid"))).isEmpty()) {
                continue;
            }
            DynamicObject row = new DynamicObject(new DynamicObjectType("bos_attachment"));
            row.set("finterid", pk);
            row.set("fbilltype", formId);
            row.set("fattachmentpanel", panel);
            row.set("uid", file.get("uid"));
            row.set("name", file.get("name"));
            row.set("url", file.get("url"));
            row.set("size", file.get("size"));
            Store.save("bos_attachment", row);
            HostLog.add("attachment saved: " + formId + " " + pk + " " + panel + " " + file.get("name") + " " + file.get("url"));
        }
    }
}
