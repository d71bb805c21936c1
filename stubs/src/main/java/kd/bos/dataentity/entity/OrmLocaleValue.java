// Stand-in of the platform's multi-language value (kd.bos) for running the plugins here: language -> text; the current language is the request's.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;

public class OrmLocaleValue extends LocaleString {
    private static final long serialVersionUID = 1L;
    private final Map<String, String> items = new LinkedHashMap<>();

    /** A field value as multi-language text: a JSON object of language -> text, another locale text, or plain text in the current language. */
    public static OrmLocaleValue of(Object value) {
        if (value == null || value instanceof OrmLocaleValue) {
            return (OrmLocaleValue) value;
        }
        OrmLocaleValue out = new OrmLocaleValue();
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((k, v) -> out.setItem(String.valueOf(k), v == null ? null : String.valueOf(v)));
        } else if (value instanceof ILocaleString) {
            ((ILocaleString) value).entrySet().forEach(e -> out.setItem(e.getKey(), e.getValue()));
        } else {
            out.setLocaleValue(String.valueOf(value));
        }
        return out;
    }

    public String get(Object lang) {
        return items.get(lang);
    }

    public void setItem(String lang, String text) {
        items.put(lang, text);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public String getLocaleValue() {
        return items.get(RequestContext.get().getLang());
    }

    @Override
    public void setLocaleValue(String value) {
        items.put(RequestContext.get().getLang(), value);
    }

    @Override
    public Set<Map.Entry<String, String>> entrySet() {
        return items.entrySet();
    }

    /** The rows of the value's language table: id, language, text. */
    public LocaleDynamicObjectCollection toRows() {
        LocaleDynamicObjectCollection rows = new LocaleDynamicObjectCollection();
        items.forEach((lang, text) -> {
            DynamicObject row = new DynamicObject();
            row.set("pkid", (long) rows.size() + 1);
            row.set("localeid", lang);
            row.set("text", text);
            rows.add(row);
        });
        return rows;
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
