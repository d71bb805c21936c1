// Stand-in of the platform's attachment service (kd.bos) for running the plugins here: attachments are rows of bos_attachment
// {finterid (the bill's pk), fbilltype (its form), fattachmentpanel, uid, name, url, size}.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class AttachmentServiceHelper {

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
            out.add(att);
        }
        return out;
    }
}
