// Stand-in of the platform's data-set row (kd.bos.algo) for running the plugins here: values by column index, or by name through the row meta.
package kd.bos.algo;

import java.util.Date;

import kd.bos.host.Values;

public interface Row {
    Object get(int index);

    RowMeta getRowMeta();

    default Object get(String name) {
        int index = getRowMeta().getFieldIndex(name);
        if (index < 0) {
            throw new IllegalArgumentException("no field " + name);
        }
        return get(index);
    }

    default Long getLong(int index) {
        Object v = get(index);
        return v == null ? null : Values.toLong(v);
    }

    default Date getDate(String name) {
        return Values.toDate(get(name));
    }
}
