// Stand-in of the platform's entity type (kd.bos) for running the plugins here: its name and its fields (the form's field controls and basedata fields in the registry).
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;
    private final transient Map<String, IDataEntityProperty> fields;

    public MainEntityType(String name, Map<String, IDataEntityProperty> fields) {
        super(name);
        this.fields = fields;
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        return fields;
    }
}
