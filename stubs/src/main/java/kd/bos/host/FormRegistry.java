// Stand-in host (kd.bos) for running the plugins here: the form metadata in forms.json (kind, entity, plugins, control types, basedata fields, entries, list filters and columns).
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public final class FormRegistry {
    private static Map<String, Form> forms;

    private FormRegistry() {
    }

    public static class Form {
        public String id;
        public String kind = "form";
        public String entity;
        public String app;
        public String tree;
        /** A bill's list form: the list a platform list (bos_list) of this bill opens with. */
        public String list;
        public List<String> plugins = new ArrayList<>();
        public Map<String, String> controls = new LinkedHashMap<>();
        public Map<String, String> basedata = new LinkedHashMap<>();
        public Map<String, List<String>> entries = new LinkedHashMap<>();
        public Map<String, List<String>> ranges = new LinkedHashMap<>();
        public String query;
        public List<String> filters = new ArrayList<>();
        public List<String> columns = new ArrayList<>();
        public Map<String, List<String>> opcolumns = new LinkedHashMap<>();
        /** Operations of the form other than save and submit that save its data (their type in the form's metadata): the must-input check runs before them. */
        public List<String> saveops = new ArrayList<>();
        /** The fields a panel holds, where a plugin hides a panel of must-input fields: a hidden field is not checked. */
        public Map<String, List<String>> panels = new LinkedHashMap<>();
        /** Field defaults of new data (unchecked check boxes, empty texts, a bill's first status). */
        public Map<String, Object> defaults = new LinkedHashMap<>();
        public boolean registered = true;

        public String entryOf(String field) {
            for (Map.Entry<String, List<String>> e : entries.entrySet()) {
                if (e.getValue().contains(field)) {
                    return e.getKey();
                }
            }
            return null;
        }

        public boolean isList() {
            return "list".equals(kind);
        }
    }

    public static synchronized Form get(String formId) {
        if (forms == null) {
            forms = load();
        }
        Form form = forms.get(formId);
        if (form == null) {
            form = new Form();
            form.id = formId;
            form.entity = formId;
            form.registered = false;
        }
        return form;
    }

    private static Map<String, Form> load() {
        try (InputStream in = FormRegistry.class.getResourceAsStream("/forms.json")) {
            byte[] bytes = new byte[0];
            if (in != null) {
                bytes = readAll(in);
            }
            JSONObject all = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8), Feature.OrderedField);
            Map<String, Form> out = new LinkedHashMap<>();
            if (all == null) {
                return out;
            }
            for (String id : all.keySet()) {
                JSONObject j = all.getJSONObject(id);
                Form f = new Form();
                f.id = id;
                f.kind = j.getString("kind") == null ? "form" : j.getString("kind");
                f.entity = j.getString("entity") == null ? id : j.getString("entity");
                f.app = j.getString("app");
                f.tree = j.getString("tree");
                f.list = j.getString("list");
                f.query = j.getString("query");
                f.plugins = strings(j.getJSONArray("plugins"));
                f.filters = strings(j.getJSONArray("filters"));
                f.columns = strings(j.getJSONArray("columns"));
                f.saveops = strings(j.getJSONArray("saveops"));
                if (j.containsKey("controls")) {
                    j.getJSONObject("controls").forEach((k, v) -> f.controls.put(k, String.valueOf(v)));
                }
                if (j.containsKey("basedata")) {
                    j.getJSONObject("basedata").forEach((k, v) -> f.basedata.put(k, String.valueOf(v)));
                }
                if (j.containsKey("defaults")) {
                    j.getJSONObject("defaults").forEach((k, v) -> f.defaults.put(k, Values.normalize(v)));
                }
                if (j.containsKey("opcolumns")) {
                    j.getJSONObject("opcolumns").forEach((k, v) -> f.opcolumns.put(k, strings((JSONArray) v)));
                }
                if (j.containsKey("entries")) {
                    j.getJSONObject("entries").forEach((k, v) -> f.entries.put(k, strings((JSONArray) v)));
                }
                if (j.containsKey("panels")) {
                    j.getJSONObject("panels").forEach((k, v) -> f.panels.put(k, strings((JSONArray) v)));
                }
                if (j.containsKey("ranges")) {
                    j.getJSONObject("ranges").forEach((k, v) -> f.ranges.put(k, strings((JSONArray) v)));
                }
                out.put(id, f);
            }
            return out;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static List<String> strings(JSONArray a) {
        return a == null ? new ArrayList<>(Collections.emptyList()) : new ArrayList<>(a.toJavaList(String.class));
    }
}
