// Stand-in of the platform's grouped data set (kd.bos.algo) for running the plugins here: rows split by their key values.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.dataset.ListDataSet;
import kd.bos.host.Values;

public class GroupbyDataSet {
    private final Map<List<Object>, List<Row>> groups = new LinkedHashMap<>();

    public GroupbyDataSet(DataSet input, String[] keys) {
        for (Row row : input) {
            List<Object> key = new ArrayList<>();
            for (String name : keys) {
                key.add(Values.key(row.get(name)));
            }
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
        }
    }

    /** One reduce call per group, with its rows in input order. */
    public DataSet reduceGroup(ReduceGroupFunctionWithCollector function) {
        List<Object[]> out = new ArrayList<>();
        for (List<Row> rows : groups.values()) {
            function.reduce(rows.iterator(), out::add);
        }
        return new ListDataSet(function.getResultRowMeta(), out);
    }
}
