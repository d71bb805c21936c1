// Stand-in of the print engine's data (kd.bos.print) for running the plugins here: one printed row, field key -> field.
package kd.bos.print.core.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;

public class DataRowSet {
    private final Map<String, Field> fields = new LinkedHashMap<>();

    /** A key put with no field is an empty cell of the row. */
    public void put(String key, Field field) {
        fields.put(key, field == null ? new TextField(null) : field);
    }

    public Field getField(String key) {
        return fields.get(key);
    }

    public CollectionField getCollectionField(String key) {
        return (CollectionField) fields.get(key);
    }

    public Map<String, Field> getFields() {
        return fields;
    }
}
