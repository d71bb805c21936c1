// Stand-in of the platform's metadata reader (kd.bos.metadata.dao) for running the plugins here: an entity's id is its number; its fields come from entities.json, a form's controls from forms.json.
package kd.bos.metadata.dao;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.EntitySchema;
import kd.bos.metadata.entity.EntityMetadata;

public class MetadataDao {
    public static String getIdByNumber(String number, MetaCategory category) {
        return number;
    }

    public static String getNumberById(String id) {
        return id;
    }

    /** An entity's fields from entities.json; a form's (MetaCategory.Form) the controls forms.json gives it. */
    public static Object readRuntimeMeta(String id, MetaCategory category) {
        if (category == MetaCategory.Form) {
            return new kd.bos.metadata.form.FormMetadata(kd.bos.host.FormRegistry.get(id).controls.keySet());
        }
        JSONObject schema = EntitySchema.get(id);
        return new EntityMetadata(schema == null ? null : schema.getJSONObject("fields"));
    }
}
