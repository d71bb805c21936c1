// Stand-in of the platform (kd.bos) for running the plugins here: column values for a batch of new entry rows, paired by position.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
    private final Map<String, List<Object>> columns = new LinkedHashMap<>();

    public TableValueSetter(String... fields) {
        for (String field : fields) {
            columns.put(field, new ArrayList<>());
        }
    }

    /** Each value goes to the next new row. */
    public TableValueSetter addField(String field, Object... values) {
        // addField(k, null) passes a null array: one null value
        columns.computeIfAbsent(field, k -> new ArrayList<>()).addAll(values == null ? java.util.Collections.singletonList(null) : java.util.Arrays.asList(values));
        return this;
    }

    public int getCount() {
        return columns.values().stream().mapToInt(List::size).max().orElse(0);
    }

    public Map<String, List<Object>> getColumns() {
        return columns;
    }
}
