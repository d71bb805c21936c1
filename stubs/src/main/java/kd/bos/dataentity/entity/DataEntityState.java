// Stand-in of the platform's data entity state (kd.bos) for running the plugins here: the fields not counted as business changes.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

public class DataEntityState implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Set<String> notBizChanged = new LinkedHashSet<>();

    public void setBizChanged(String field, boolean changed) {
        if (changed) {
            notBizChanged.remove(field);
        } else {
            notBizChanged.add(field);
        }
    }

}
