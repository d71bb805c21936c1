// Stand-in of the platform's data-set row (kd.bos.algo) for running the plugins here: an array of values over a row meta.
package kd.bos.algo.dataset;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class ArrayRow implements Row {
    private final RowMeta rowMeta;
    private final Object[] values;

    public ArrayRow(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    @Override
    public Object get(int index) {
        return index < values.length ? values[index] : null;
    }

    @Override
    public RowMeta getRowMeta() {
        return rowMeta;
    }
}
