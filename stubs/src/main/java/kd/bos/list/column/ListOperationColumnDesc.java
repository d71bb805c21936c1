// Stand-in of the platform (kd.bos) for running the plugins here: a list's operation column.
package kd.bos.list.column;

import kd.bos.entity.list.column.AbstractColumnDesc;

public class ListOperationColumnDesc extends AbstractColumnDesc {
    public ListOperationColumnDesc(String key) {
        super(key, key);
    }
}
