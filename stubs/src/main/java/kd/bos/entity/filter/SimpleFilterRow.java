// Stand-in of the platform's filter-grid row (kd.bos.entity.filter) for running the plugins here: a field, its compare type, its values; picked base data ids for "in".
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class SimpleFilterRow {
    private final String fieldName;
    private final String compareType;
    private final List<FilterValue> values = new ArrayList<>();
    private final List<FilterValue> baseDataIds = new ArrayList<>();

    public SimpleFilterRow(String fieldName, String compareType) {
        this.fieldName = fieldName;
        this.compareType = compareType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public List<FilterValue> getValue() {
        return values;
    }

    public List<FilterValue> getBaseDataIds() {
        return baseDataIds;
    }
}
