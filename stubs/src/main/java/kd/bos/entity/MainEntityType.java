// Stand-in of the platform's entity type (kd.bos) for running the plugins here: its name and its fields (given, or the form's
// properties made on first ask: basedata fields of the registry as BasedataProp).
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.host.FormRegistry;

public class MainEntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;
    private final transient Map<String, IDataEntityProperty> fields;

    public MainEntityType(String name, Map<String, IDataEntityProperty> fields) {
        super(name);
        this.fields = fields;
    }

    public MainEntityType(FormRegistry.Form form) {
        super(form.entity);
        this.fields = new LinkedHashMap<String, IDataEntityProperty>() {
            private static final long serialVersionUID = 1L;

            @Override
            public IDataEntityProperty get(Object key) {
                return computeIfAbsent((String) key, k -> form.basedata.containsKey(k) ? new BasedataProp(k) : new FieldProp(k));
            }
        };
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        return fields;
    }
}
