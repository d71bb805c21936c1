// Stand-in of the platform's attachment service (kd.bos) for running the plugins here: a record's panel files are rows of the store entity bos_attachment {billtype, billpkid, panel, name, url, uid}.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.HostFiles;
import kd.bos.host.HostLog;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class AttachmentServiceHelper {
    public static final String ATTACHMENTS = "bos_attachment";
    /** Files uploaded to a panel but not yet saved carry a url under this prefix (the host's temp files). */
    public static final String TEMP = "tempfile/";
    private static final java.util.Set<String> ROW_KEYS = new java.util.HashSet<>(java.util.Arrays.asList("id", "billtype", "billpkid", "panel"));

    private AttachmentServiceHelper() {
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String panel) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject row : Store.query(ATTACHMENTS, new QFilter("billtype", "=", formId),
                new QFilter("billpkid", "=", String.valueOf(pkId)), new QFilter("panel", "=", panel))) {
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("attPkId", row.getPkValue());
            attachment.put("uid", row.get("uid"));
            attachment.put("name", row.get("name"));
            attachment.put("url", row.get("url"));
            // the row's other fields (relativeUrl, size, status, ...) as they are
            row.keys().stream().filter(k -> !attachment.containsKey(k) && !ROW_KEYS.contains(k)).forEach(k -> attachment.put(k, row.get(k)));
            // the file service's address of the file: here the one it is read from
            attachment.putIfAbsent("relativeUrl", row.get("url"));
            out.add(attachment);
        }
        return out;
    }

    public static void upload(String formId, Object pkId, String panel, List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachment : attachments) {
            if (attachment.get("uid") != null && !Store.query(ATTACHMENTS, new QFilter("billtype", "=", formId), new QFilter("billpkid", "=", String.valueOf(pkId)),
                    new QFilter("panel", "=", panel), new QFilter("uid", "=", String.valueOf(attachment.get("uid")))).isEmpty()) {
                // the bill's panel already holds this file
                continue;
            }
            DynamicObject row = new DynamicObject(new DynamicObjectType(ATTACHMENTS));
            row.set("billtype", formId);
            row.set("billpkid", String.valueOf(pkId));
            row.set("panel", panel);
            row.set("name", attachment.get("name"));
            row.set("url", attachment.get("url"));
            row.set("uid", attachment.get("uid"));
            Store.save(ATTACHMENTS, row);
            HostLog.add("attachment uploaded: " + formId + " " + pkId + " " + panel + " " + attachment.get("name"));
        }
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String panel, boolean withTempUrl) {
        return getAttachments(formId, pkId, panel);
    }

    public static void remove(String formId, Object pkId, Object uid) {
        for (DynamicObject row : Store.query(ATTACHMENTS, new QFilter("billtype", "=", formId),
                new QFilter("billpkid", "=", String.valueOf(pkId)), new QFilter("uid", "=", String.valueOf(uid)))) {
            Store.delete(ATTACHMENTS, row.getPkValue());
            HostLog.add("attachment removed: " + formId + " " + pkId + " " + row.getString("name"));
        }
    }

    public static boolean isTempAttachment(Map<String, Object> file) {
        return String.valueOf(file.get("url")).startsWith(TEMP);
    }

    /** Moves a temporary upload (its url also in full, after the domain's address) into the file service: the stored path, which holds the file's bytes. */
    public static String saveTempToFileService(String url, String app, String formId, Object pk, String name) {
        return url.contains(TEMP) ? HostFiles.copy(url, "/" + app + "/" + formId + "/" + pk + "/" + name) : url;
    }
}
