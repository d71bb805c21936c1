// Stand-in host (kd.bos) for running the plugins here: the entity metadata in entities.json (query entities with their joins and select fields, entity field types).
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public final class EntitySchema {
    private static JSONObject all;

    private EntitySchema() {
    }

    /** The entity's entry of entities.json, or null. */
    public static synchronized JSONObject get(String entity) {
        if (all == null) {
            try (InputStream in = EntitySchema.class.getResourceAsStream("/entities.json")) {
                all = JSON.parseObject(new String(in == null ? new byte[0] : FormRegistry.readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            if (all == null) {
                all = new JSONObject();
            }
        }
        return all.getJSONObject(entity);
    }
}
