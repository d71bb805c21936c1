// Stand-in of the platform's attachment service (kd.bos) for running the plugins here: a bill's panel files are rows of the store
// entity bos_attachment, written as {billtype (its form), billpkid (the bill's pk), panel, name, url, uid}; rows given as the
// project's code reads them {fbilltype, finterid, fattachmentpanel, ...} are read too.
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
    /** Files uploaded to a panel but not yet saved carry a url under this prefix (the host's temp files). */
    public static final String TEMP = "tempfile/";

    private AttachmentServiceHelper() {
    }

    /** The rows of a bill (and of one panel, when given), under either set of field names. */
    private static List<DynamicObject> rows(String formId, Object pk, String panel) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : Store.query(ATTACHMENTS)) {
            boolean platform = formId.equals(row.getString("fbilltype")) && String.valueOf(pk).equals(row.getString("finterid"))
                    && (panel == null || panel.equals(row.getString("fattachmentpanel")));
            boolean given = formId.equals(row.getString("billtype")) && String.valueOf(pk).equals(row.getString("billpkid"))
                    && (panel == null || panel.equals(row.getString("panel")));
            if (platform || given) {
                out.add(row);
            }
        }
        return out;
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pk, String panel) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject row : rows(formId, pk, panel)) {
            Map<String, Object> att = new LinkedHashMap<>();
            att.put("attPkId", row.getPkValue());
            att.put("uid", row.get("uid"));
            att.put("name", row.get("name"));
            att.put("url", row.get("url"));
            if (row.get("fbilltype") != null) {
                // a file as the platform's attachment table holds it
                att.put("relativeUrl", row.getString("url"));
                att.put("size", row.get("size"));
                att.put("status", "success");
            }
            out.add(att);
        }
        return out;
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pk, String panel, boolean withTempUrl) {
        return getAttachments(formId, pk, panel);
    }

    public static void remove(String formId, Object pk, Object uid) {
        for (DynamicObject row : rows(formId, pk, null)) {
            if (String.valueOf(uid).equals(row.getString("uid"))) {
                Store.delete(ATTACHMENTS, row.getPkValue());
                HostLog.add("attachment removed: " + formId + " " + pk + " " + row.getString("name"));
            }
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
            if (file.get("uid") != null && rows(formId, pk, panel).stream().anyMatch(r -> String.valueOf(file.get("uid")).equals(r.getString("uid")))) {
                continue;
            }
            DynamicObject row = new DynamicObject(new DynamicObjectType(ATTACHMENTS));
            row.set("billtype", formId);
            row.set("billpkid", String.valueOf(pk));
            row.set("panel", panel);
            row.set("name", file.get("name"));
            row.set("url", file.get("url"));
            row.set("uid", file.get("uid"));
            Store.save(ATTACHMENTS, row);
            HostLog.add("attachment uploaded: " + formId + " " + pk + " " + panel + " " + file.get("name"));
        }
    }
}
