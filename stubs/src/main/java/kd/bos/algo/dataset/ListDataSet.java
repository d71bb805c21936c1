// Stand-in of the platform's data set (kd.bos.algo) for running the plugins here: rows held in a list.
package kd.bos.algo.dataset;

import java.util.Iterator;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class ListDataSet extends AbstractDataSet {
    private final RowMeta rowMeta;
    private final List<Object[]> rows;

    public ListDataSet(RowMeta rowMeta, List<Object[]> rows) {
        super("list");
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    @Override
    protected RowMeta createTargetRowMeta() {
        return rowMeta;
    }

    @Override
    protected InnerRowIterator createIterator() {
        checkClosed();
        // Creates a new iterator on each call, so the set can be re-read here, unlike the
        // platform's read-once data set.
        Iterator<Object[]> it = rows.iterator();
        return new InnerRowIterator() {
            @Override
            public boolean _hasNext() {
                return it.hasNext();
            }

            @Override
            public Row _next() {
                return new ArrayRow(rowMeta, it.next());
            }
        };
    }
}
