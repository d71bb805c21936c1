// Stand-in host (kd.bos) for running the plugins here: value conversions shared by the data object, the store and filters.
package kd.bos.host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;

public final class Values {
    private Values() {
    }

    /** JSON objects become data objects, JSON arrays of objects entries, integers longs. */
    public static Object normalize(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Map && !(v instanceof DynamicObject)) {
            DynamicObject o = new DynamicObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                o.set(String.valueOf(e.getKey()), e.getValue());
            }
            return o;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            // an empty list is an entry with no rows
            if (a.isEmpty() || a.get(0) instanceof JSONObject) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (Object o : a) {
                    rows.add((DynamicObject) normalize(o));
                }
                return rows;
            }
        }
        return v;
    }

    /** A field's type in the entity's fields of entities.json ("integer", "date", "boolean", "basedata ENTITY", ...), or null. */
    public static String fieldType(String entity, String field) {
        JSONObject schema = entity == null || entity.isEmpty() ? null : EntitySchema.get(entity);
        return schema == null || schema.getJSONObject("fields") == null ? null : schema.getJSONObject("fields").getString(field);
    }

    /** A stored value as its field's type reads it: an integer as Integer (whole numbers are held as Long), a date given as text as Date, a base-data id as its stored row, an unset check box as false. */
    public static Object typed(String entity, String field, Object v) {
        String type = String.valueOf(fieldType(entity, field));
        if (v == null) {
            return "boolean".equals(type) ? Boolean.FALSE : null;
        }
        if (v instanceof Long && "integer".equals(type)) {
            return Integer.valueOf(((Long) v).intValue());
        }
        if (v instanceof String && "date".equals(type)) {
            return toDate(v);
        }
        DynamicObject row = type.startsWith("basedata ") && !(v instanceof DynamicObject) && !isBlankId(v) ? Store.find(type.substring(9), v) : null;
        return row == null ? v : row;
    }

    public static boolean isBlankId(Object v) {
        return v == null || "".equals(v) || (v instanceof Number && ((Number) v).longValue() == 0L) || "0".equals(v);
    }

    public static long toLong(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        if (v == null || "".equals(v.toString().trim())) {
            return 0L;
        }
        return new BigDecimal(v.toString().trim()).longValue();
    }

    public static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public static BigDecimal toDecimal(Object v) {
        if (v == null || "".equals(v)) {
            return null;
        }
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String p : patterns) {
            if (s.length() == p.length()) {
                try {
                    return new SimpleDateFormat(p).parse(s);
                } catch (ParseException e) {
                    // next pattern
                }
            }
        }
        throw new IllegalArgumentException("not a date: " + s);
    }

    /** The value that a filter or an equality compares: a reference compares by its id, text of a number as that number. */
    public static Object key(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof ILocaleString) {
            v = ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof Character) {
            v = v.toString();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString()).stripTrailingZeros();
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    public static int compare(Object a, Object b) {
        a = key(a);
        b = key(b);
        if (a instanceof Date || b instanceof Date) {
            return toDate(a).compareTo(toDate(b));
        }
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            return toDecimal(a).compareTo(toDecimal(b));
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    public static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        a = key(a);
        b = key(b);
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            try {
                return toDecimal(a).compareTo(toDecimal(b)) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        if (a instanceof Date || b instanceof Date) {
            try {
                return toDate(a).equals(toDate(b));
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return a.equals(b);
    }

    /** A row for the console: its fields, references as id(name), entry rows in full. */
    public static String formatRow(DynamicObject row) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : row.values().entrySet()) {
            sb.append(sb.length() > 1 ? ", " : "").append(e.getKey()).append('=');
            if (e.getValue() instanceof DynamicObjectCollection) {
                StringBuilder rows = new StringBuilder("[");
                for (DynamicObject r : (DynamicObjectCollection) e.getValue()) {
                    rows.append(rows.length() > 1 ? ", " : "").append(formatRow(r));
                }
                sb.append(rows).append(']');
            } else {
                sb.append(format(e.getValue()));
            }
        }
        return sb.append('}').toString();
    }

    /** Plain text of a value for the console: a reference prints as its id and name. */
    public static String format(Object v) {
        if (v instanceof DynamicObject) {
            DynamicObject o = (DynamicObject) v;
            Object name = o.get("name");
            return name == null ? String.valueOf(o.getPkValue()) : o.getPkValue() + "(" + format(name) + ")";
        }
        if (v instanceof Collection) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (Collection<?>) v) {
                sb.append(sb.length() > 1 ? ", " : "").append(format(o));
            }
            return sb.append(']').toString();
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v).replace(" 00:00:00", "");
        }
        if (v instanceof ILocaleString) {
            return String.valueOf(((ILocaleString) v).getLocaleValue());
        }
        return String.valueOf(v);
    }
}
