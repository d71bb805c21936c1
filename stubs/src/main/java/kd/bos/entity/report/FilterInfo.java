// Stand-in of the platform's report filter (kd.bos.entity.report) for running the plugins here: the header values and the filter-grid head filters.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Values;
import kd.bos.orm.query.QFilter;

public class FilterInfo {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final List<QFilter> headFilters = new ArrayList<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    /** 0 when empty; a basedata value answers its id. */
    public long getLong(String key) {
        return Values.toLong(values.get(key));
    }

    public Date getDate(String key) {
        return Values.toDate(values.get(key));
    }

    /** A multi-basedata value: one row per pick. */
    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) values.get(key);
    }

    public List<QFilter> getHeadFilters() {
        return headFilters;
    }
}
