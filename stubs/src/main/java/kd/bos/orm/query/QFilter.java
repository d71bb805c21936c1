// Stand-in of the platform's query filter (kd.bos) for running the plugins here: evaluated in memory against store rows.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Values;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private String property;
    private final String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    public static QFilter of(String property, String cp, Object value) {
        return new QFilter(property, cp, value);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null);
    }

    /** Joins the filter to this one and returns this one, as the platform does. */
    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("and", filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("or", filter));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setValue(Object value) {
        this.value = value;
        this.keys = null;
    }

    /** The joined filters; with children, theirs too, depth first. */
    public List<QFilterNest> getNests(boolean includeChildren) {
        List<QFilterNest> out = new ArrayList<>();
        for (QFilterNest nest : nests) {
            out.add(nest);
            if (includeChildren) {
                out.addAll(nest.getFilter().getNests(true));
            }
        }
        return out;
    }

    /** The filter as text (the stand-in's serialized form). */
    public String toSerializedString() {
        return toString();
    }

    public static boolean matchAll(DynamicObject row, QFilter... filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.match(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Evaluated left to right: "and" binds this filter with the next one, "or" starts an alternative. */
    public boolean match(DynamicObject row) {
        boolean result = matchSelf(row);
        for (QFilterNest nest : nests) {
            boolean next = nest.getFilter().match(row);
            result = "and".equals(nest.getOp()) ? result && next : result || next;
        }
        return result;
    }

    private boolean matchSelf(DynamicObject row) {
        if ("1".equals(property) && "=".equals(cp)) {
            return Values.same(1, value);
        }
        Object actual = row.get(property);
        switch (cp) {
            case "=":
                return Values.same(actual, value);
            case "!=":
            case "<>":
                return !Values.same(actual, value);
            case ">":
                return actual != null && Values.compare(actual, value) > 0;
            case ">=":
                return actual != null && Values.compare(actual, value) >= 0;
            case "<":
                return actual != null && Values.compare(actual, value) < 0;
            case "<=":
                return actual != null && Values.compare(actual, value) <= 0;
            case "in":
                return contains(actual);
            case "not in":
                return !contains(actual);
            case "like":
                return actual != null && String.valueOf(Values.key(actual)).matches(
                        String.valueOf(value).replace("%", ".*").replace("_", "."));
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            default:
                throw new IllegalArgumentException("operator " + cp);
        }
    }

    private transient java.util.Set<Object> keys;

    private boolean contains(Object actual) {
        if (keys == null) {
            keys = new java.util.HashSet<>();
            values().forEach(v -> keys.add(Values.key(v)));
        }
        if (keys.contains(Values.key(actual))) {
            return true;
        }
        for (Object v : values()) {
            if (Values.same(actual, v)) {
                return true;
            }
        }
        return false;
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            List<Object> out = new ArrayList<>();
            for (long l : (long[]) value) {
                out.add(l);
            }
            return out;
        }
        return Collections.singletonList(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + (value == null ? "" : " " + Values.format(values().size() == 1 && !(value instanceof Collection) && !(value instanceof Object[]) ? value : values())));
        for (QFilterNest nest : nests) {
            sb.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
        }
        return sb.toString();
    }

    /** A filter joined to another by "and" or "or". */
    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
