// Stand-in of the platform (kd.bos) for running the plugins here: the values set in a list's filter panel, by field.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ControlFilters {
    private final Map<String, List<Object>> filters = new LinkedHashMap<>();

    public void setFilter(String field, List<Object> values) {
        filters.put(field, values);
    }

    public List<Object> getFilter(String field) {
        return filters.getOrDefault(field, new ArrayList<>());
    }
}
