// Stand-in of the platform's data-set row meta (kd.bos.algo) for running the plugins here: the columns, looked up by name (first match).
package kd.bos.algo;

import java.io.Serializable;

public class RowMeta implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Field[] fields;

    public RowMeta(Field... fields) {
        this.fields = fields == null ? new Field[0] : fields;
    }

    public Field[] getFields() {
        return fields;
    }

    /** The index of the first column with this name, or -1. */
    public int getFieldIndex(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
