// Stand-in of the platform (kd.bos) for running the plugins here: a property, known by its name.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    default LocaleString getDisplayName() {
        return new LocaleString(getName());
    }
}
