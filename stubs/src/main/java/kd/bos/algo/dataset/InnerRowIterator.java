// Stand-in of the platform's data-set row iterator (kd.bos.algo) for running the plugins here.
package kd.bos.algo.dataset;

import java.util.Iterator;

import kd.bos.algo.Row;

public abstract class InnerRowIterator implements Iterator<Row> {
    public abstract boolean _hasNext();

    public abstract Row _next();

    @Override
    public boolean hasNext() {
        return _hasNext();
    }

    @Override
    public Row next() {
        return _next();
    }
}
