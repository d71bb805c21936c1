// Stand-in of the platform's data set (kd.bos.algo) for running the plugins here: rows in memory, read once through iterator().
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterable<Row> {
    RowMeta getRowMeta();

    GroupbyDataSet groupBy(String[] keys);

    DataSet orderBy(String[] items);

    DataSet copy();

    int count(String field, boolean distinct);

    DataSet map(MapFunction function);

    @Override
    Iterator<Row> iterator();

    void close();
}
