// Stand-in of the platform's attachment field model (kd.bos) for running the plugins here: files saved as rows of the store entity bd_attachment.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.host.Store;

public class AttachmentModel {
    public List<DynamicObject> saveAttachments(IDataModel model, String pageId, String entityName, List<Map<String, Object>> attachments) {
        List<DynamicObject> saved = new ArrayList<>();
        for (Map<String, Object> attachment : attachments) {
            DynamicObject row = new DynamicObject(new DynamicObjectType("bd_attachment"));
            row.set("name", attachment.get("name"));
            row.set("url", attachment.get("url"));
            row.set("uid", attachment.get("uid"));
            row.set("entitynum", entityName);
            row.set("pageid", pageId);
            Store.save("bd_attachment", row);
            saved.add(row);
        }
        return saved;
    }
}
