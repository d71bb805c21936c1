// Stand-in of the platform's entity type (kd.bos) for running the plugins here: its name and its fields (the form's field controls and basedata fields in the registry).
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType {
    private final String name;
    private final Map<String, IDataEntityProperty> fields;

    public MainEntityType(String name, Map<String, IDataEntityProperty> fields) {
        this.name = name;
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        return fields;
    }
}
