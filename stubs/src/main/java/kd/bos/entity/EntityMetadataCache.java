// Stand-in of the platform's metadata cache (kd.bos.entity) for running the plugins here: a query entity of entities.json, else a plain entity type.
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.EntitySchema;

public class EntityMetadataCache {
    public static DynamicObjectType getDataEntityType(String name) {
        JSONObject schema = EntitySchema.get(name);
        return schema != null && schema.containsKey("main") ? new QueryEntityType(name, schema) : new DynamicObjectType(name);
    }
}
