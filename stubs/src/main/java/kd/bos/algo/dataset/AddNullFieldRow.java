// Stand-in of the platform's widened row (kd.bos.algo) for running the plugins here: the inner row's values, null in the added columns.
package kd.bos.algo.dataset;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class AddNullFieldRow implements Row {
    private final RowMeta rowMeta;
    private final Row inner;

    public AddNullFieldRow(RowMeta rowMeta, Row inner) {
        this.rowMeta = rowMeta;
        this.inner = inner;
    }

    @Override
    public Object get(int index) {
        return index < inner.getRowMeta().getFields().length ? inner.get(index) : null;
    }

    @Override
    public RowMeta getRowMeta() {
        return rowMeta;
    }
}
