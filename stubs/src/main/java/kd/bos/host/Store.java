// Stand-in host (kd.bos) for running the plugins here: the in-memory store, entity id -> rows, loaded from JSON data files.
package kd.bos.host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * Keeps one in-memory table per entity, unlike the platform's database, so nothing outlasts the
 * process; clear empties every table and restarts ids so that the next one is 100001.
 */
public final class Store {
    private static final Map<String, List<DynamicObject>> TABLES = new LinkedHashMap<>();
    private static long nextId = 100000L;

    private Store() {
    }

    public static synchronized void clear() {
        TABLES.clear();
        nextId = 100000L;
    }

    public static synchronized void load(String file) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        JSONObject data = JSON.parseObject(text, Feature.OrderedField);
        for (String entity : data.keySet()) {
            for (Object row : data.getJSONArray(entity)) {
                save(entity, (DynamicObject) Values.normalize(row));
            }
        }
    }

    public static synchronized long newId() {
        return ++nextId;
    }

    /** Rows of an entity; the stored objects themselves (callers copy when they hand them out). */
    public static synchronized List<DynamicObject> rows(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    public static synchronized List<DynamicObject> query(String entity, QFilter... filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : rows(entity)) {
            if (QFilter.matchAll(row, filters)) {
                out.add(copy(row, entity));
            }
        }
        return out;
    }

    public static synchronized DynamicObject find(String entity, Object pk) {
        for (DynamicObject row : rows(entity)) {
            if (Values.same(row.getPkValue(), pk)) {
                return copy(row, entity);
            }
        }
        return null;
    }

    /** Saves a row: one without an id gets the next long id; a row with a known id replaces the stored one. */
    public static synchronized Object save(String entity, DynamicObject row) {
        if (Values.isBlankId(row.getPkValue())) {
            row.set("id", newId());
        }
        for (DynamicObjectCollection entry : entries(row)) {
            for (DynamicObject e : entry) {
                if (Values.isBlankId(e.getPkValue())) {
                    e.set("id", newId());
                }
            }
        }
        List<DynamicObject> rows = rows(entity);
        DynamicObject stored = copy(row, entity);
        for (int i = 0; i < rows.size(); i++) {
            if (Values.same(rows.get(i).getPkValue(), row.getPkValue())) {
                rows.set(i, stored);
                return row.getPkValue();
            }
        }
        rows.add(stored);
        return row.getPkValue();
    }

    public static synchronized int delete(String entity, Object... pks) {
        List<Object> ids = Arrays.asList(pks);
        int before = rows(entity).size();
        rows(entity).removeIf(r -> ids.stream().anyMatch(id -> Values.same(id, r.getPkValue())));
        return before - rows(entity).size();
    }

    /** Rows in an order-by's order: terms "f", "f asc", "f desc" and "f is null" (false before true, so rows without f come last); nulls sort low. */
    public static List<DynamicObject> sort(List<DynamicObject> rows, String orderBy) {
        java.util.Comparator<DynamicObject> order = (a, b) -> 0;
        for (String term : orderBy == null ? new String[0] : orderBy.split(",")) {
            String t = term.trim().toLowerCase();
            if (t.isEmpty()) {
                continue;
            }
            boolean isNull = t.endsWith(" is null");
            boolean desc = t.endsWith(" desc");
            String field = term.trim().split("\\s+")[0];
            java.util.Comparator<DynamicObject> c = isNull
                    ? java.util.Comparator.comparing((DynamicObject r) -> r.get(field) == null ? 1 : 0)
                    : (a, b) -> {
                        Object x = a.get(field);
                        Object y = b.get(field);
                        int n = x == null ? (y == null ? 0 : -1) : y == null ? 1 : Values.compare(x, y);
                        return desc ? -n : n;
                    };
            order = order.thenComparing(c);
        }
        rows.sort(order);
        return rows;
    }

    private static List<DynamicObjectCollection> entries(DynamicObject row) {
        List<DynamicObjectCollection> out = new ArrayList<>();
        for (Object v : row.values().values()) {
            if (v instanceof DynamicObjectCollection) {
                out.add((DynamicObjectCollection) v);
            }
        }
        return out;
    }

    /** A deep copy (plain Java serialization) typed as the entity. */
    public static DynamicObject copy(DynamicObject row, String entity) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(row);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                DynamicObject copy = (DynamicObject) in.readObject();
                if (entity == null) {
                    return copy;
                }
                DynamicObject typed = new DynamicObject(new DynamicObjectType(entity));
                typed.values().putAll(copy.values());
                return typed;
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
