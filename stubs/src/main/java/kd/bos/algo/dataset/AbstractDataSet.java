// Stand-in of the platform's data-set base (kd.bos.algo) for running the plugins here: every data-set operation, done on the rows in memory.
package kd.bos.algo.dataset;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.host.Values;

public abstract class AbstractDataSet implements DataSet {
    private final String name;
    private final AbstractDataSet[] inputs;
    private RowMeta rowMeta;
    private boolean closed;

    protected AbstractDataSet(String name, AbstractDataSet... inputs) {
        this.name = name;
        this.inputs = inputs;
    }

    public AbstractDataSet getInput(int index) {
        return inputs[index];
    }

    public void checkClosed() {
        if (closed) {
            throw new IllegalStateException("data set " + name + " is closed");
        }
    }

    @Override
    public RowMeta getRowMeta() {
        if (rowMeta == null) {
            rowMeta = createTargetRowMeta();
        }
        return rowMeta;
    }

    protected abstract RowMeta createTargetRowMeta();

    protected abstract InnerRowIterator createIterator();

    public Iterator<Row> innerIterator() {
        return createIterator();
    }

    @Override
    public Iterator<Row> iterator() {
        return innerIterator();
    }

    public void realClose() {
    }

    @Override
    public void close() {
        realClose();
        closed = true;
    }

    /**
     * Reads the whole set into arrays on every call, and orderBy, copy and count all use it. Here
     * they can therefore follow an earlier read, unlike the platform's data set, which can be
     * iterated only once.
     */
    private List<Object[]> values() {
        int width = getRowMeta().getFields().length;
        List<Object[]> out = new ArrayList<>();
        for (Row row : this) {
            Object[] values = new Object[width];
            for (int i = 0; i < width; i++) {
                values[i] = row.get(i);
            }
            out.add(values);
        }
        return out;
    }

    @Override
    public GroupbyDataSet groupBy(String[] keys) {
        return new GroupbyDataSet(this, keys);
    }

    /** Items "field asc|desc", first item first; a stable sort, nulls first. */
    @Override
    public DataSet orderBy(String[] items) {
        List<Object[]> rows = values();
        for (int k = items.length - 1; k >= 0; k--) {
            String[] parts = items[k].trim().split("\\s+");
            int index = getRowMeta().getFieldIndex(parts[0]);
            if (index < 0) {
                throw new IllegalArgumentException("orderBy: no field " + parts[0]);
            }
            int sign = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? -1 : 1;
            rows.sort((a, b) -> sign * compare(a[index], b[index]));
        }
        return new ListDataSet(getRowMeta(), rows);
    }

    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return Values.compare(a, b);
    }

    @Override
    public DataSet copy() {
        return new ListDataSet(getRowMeta(), values());
    }

    @Override
    public int count(String field, boolean distinct) {
        int index = getRowMeta().getFieldIndex(field);
        Set<Object> seen = new HashSet<>();
        int count = 0;
        for (Object[] row : values()) {
            if (row[index] != null && (!distinct || seen.add(Values.key(row[index])))) {
                count++;
            }
        }
        return count;
    }

    @Override
    public DataSet map(MapFunction function) {
        List<Object[]> out = new ArrayList<>();
        for (Row row : this) {
            out.add(function.map(row));
        }
        return new ListDataSet(function.getResultRowMeta(), out);
    }
}
