// Stand-in of the platform's data object (kd.bos) for running the plugins here: map-backed, properties made on first set.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Values;

public class DynamicObject extends DataEntityBase implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private DynamicObjectType type;
    private transient DataEntityState state;

    public DynamicObject() {
        this(new DynamicObjectType(""));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Map<String, Object> values() {
        return values;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    /** Dotted paths walk nested objects; "x_id" reads as "x.id"; a reference held as a bare id answers "ref.id"; a field typed in entities.json reads as its type (Values.typed). */
    public Object get(String name) {
        if (values.containsKey(name)) {
            return Values.typed(type.getName(), name, values.get(name));
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            if (name.endsWith("_id") && values.containsKey(name.substring(0, name.length() - 3))) {
                return get(name.substring(0, name.length() - 3) + ".id");
            }
            return Values.typed(type.getName(), name, null);
        }
        Object head = get(name.substring(0, dot));
        String rest = name.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        if (head != null && !(head instanceof Collection) && "id".equals(rest)) {
            return head;
        }
        return null;
    }

    public Object get(int index) {
        return new ArrayList<>(values.values()).get(index);
    }

    public void set(String name, Object value) {
        int dot = name.indexOf('.');
        if (dot > 0 && !values.containsKey(name)) {
            String head = name.substring(0, dot);
            Object sub = values.get(head);
            if (!(sub instanceof DynamicObject)) {
                DynamicObject created = new DynamicObject();
                if (sub != null) {
                    created.set("id", sub);
                }
                values.put(head, created);
                sub = created;
            }
            ((DynamicObject) sub).set(name.substring(dot + 1), value);
            return;
        }
        values.put(name, Values.normalize(value));
    }

    public void set(int index, Object value) {
        set(new ArrayList<>(values.keySet()).get(index), value);
    }

    @com.alibaba.fastjson.annotation.JSONField(serialize = false)
    public DataEntityState getDataEntityState() {
        if (state == null) {
            state = new DataEntityState();
        }
        return state;
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            Object pk = ((DynamicObject) v).getPkValue();
            return pk == null ? null : String.valueOf(pk);
        }
        if (v instanceof java.util.Date) {
            // a date read from the database is a timestamp, whose text starts with yyyy-MM-dd
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date) v);
        }
        return v == null ? null : (v instanceof ILocaleString ? ((ILocaleString) v).getLocaleValue() : String.valueOf(v));
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Values.toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return Values.toBoolean(get(name));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        if (Values.isBlankId(v)) {
            return null;
        }
        DynamicObject ref = new DynamicObject();
        ref.set("id", v);
        return ref;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) {
                rows.add((DynamicObject) Values.normalize(o));
            }
        }
        if (name.indexOf('.') < 0) {
            values.put(name, rows);
        }
        return rows;
    }

    public LocaleString getLocaleString(String name) {
        Object v = get(name);
        return v instanceof LocaleString ? (LocaleString) v : new LocaleString(v == null ? null : String.valueOf(v));
    }

    /** Two data objects holding the same primary key are the same data (one without a key only equals itself). */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DynamicObject) || Values.isBlankId(getPkValue())) {
            return false;
        }
        DynamicObject o = (DynamicObject) other;
        return !Values.isBlankId(o.getPkValue()) && Values.same(getPkValue(), o.getPkValue());
    }

    @Override
    public int hashCode() {
        return Values.isBlankId(getPkValue()) ? System.identityHashCode(this) : Values.key(getPkValue()).hashCode();
    }

    @Override
    public String toString() {
        return Values.formatRow(this);
    }

    /** Copies read back keep true/false as the shared Boolean constants, as values read from the database are. */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        values.replaceAll((k, v) -> v instanceof Boolean ? Boolean.valueOf((Boolean) v) : v);
    }

    public List<String> keys() {
        return new ArrayList<>(values.keySet());
    }
}
