// Stand-in of the platform's filter grid (kd.bos.form.control) for running the plugins here: its entity, filter fields and columns, and the rows the console adds.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.host.HostLog;

public class FilterGrid extends Control {
    private final List<BeforeFilterF7SelectListener> f7Listeners = new ArrayList<>();
    private final FilterGridState state = new FilterGridState();
    private List<Map<String, Object>> filterColumns = new ArrayList<>();

    public static class FilterGridState {
        private final FilterCondition filterCondition = new FilterCondition();

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    public List<BeforeFilterF7SelectListener> getF7Listeners() {
        return f7Listeners;
    }

    /**
     * Only logged in this stub, unlike the platform, which builds the grid's fields from the
     * entity; the columns here come only from setFilterFieldKeys or setFilterColumns.
     */
    public void setEntityNumber(String entityNumber) {
        HostLog.add("filter grid: " + key + " over " + entityNumber);
    }

    /** Each key becomes a column captioned by its key until setFilterColumns. */
    public void setFilterFieldKeys(List<String> keys) {
        filterColumns = new ArrayList<>();
        for (String fieldKey : keys) {
            Map<String, Object> column = new LinkedHashMap<>();
            column.put("fieldName", fieldKey);
            column.put("fieldCaption", fieldKey);
            filterColumns.add(column);
        }
    }

    public List<Map<String, Object>> getFilterColumns() {
        return filterColumns;
    }

    public void setFilterColumns(List<Map<String, Object>> columns) {
        this.filterColumns = columns;
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> column : columns) {
            sb.append(sb.length() == 0 ? "" : ", ").append(column.get("fieldName")).append(" \"").append(column.get("fieldCaption")).append('"');
        }
        HostLog.add("filter columns: " + key + " = " + sb);
    }

    public FilterGridState getFilterGridState() {
        return state;
    }
}
