// Stand-in of the platform (kd.bos) for running the plugins here.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PropertyChangedArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient IDataEntityProperty property;
    private final transient ChangeData[] changeSet;

    public PropertyChangedArgs(Object source, String name, ChangeData... changeSet) {
        super(source);
        // A bare name here; the platform hands the field's real property.
        this.property = () -> name;
        this.changeSet = changeSet;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }
}
