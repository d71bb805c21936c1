// Stand-in of the HR library's query-entity helper for running the plugins here: the main entity's store rows left-joined to each joined entity's rows (filtered by the relation map), as one row per combination.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.ListDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.orm.query.QFilter;

public class HRQueryEntityHelper {
    private static final HRQueryEntityHelper INSTANCE = new HRQueryEntityHelper();

    public static HRQueryEntityHelper getInstance() {
        return INSTANCE;
    }

    /** The distinct main ids of the matching rows, in order. */
    public List<Object> queryAllPkByKSql(QueryEntityType type, QFilter[] filters, String orderBy, Map<String, QFilter> relationFilters) {
        LinkedHashSet<Object> ids = new LinkedHashSet<>();
        for (DynamicObject row : rows(type, filters, orderBy, relationFilters)) {
            ids.add(row.getPkValue());
        }
        return new ArrayList<>(ids);
    }

    /** One column per selected key, named as the key; a key with no value in the store (not a DB field) gives null. */
    public DataSet getQueryDataSet(QueryEntityType type, String fields, QFilter[] filters, String orderBy, Map<String, QFilter> relationFilters) {
        String[] keys = fields.split(",");
        List<Object[]> values = new ArrayList<>();
        for (DynamicObject row : rows(type, filters, orderBy, relationFilters)) {
            Object[] out = new Object[keys.length];
            for (int i = 0; i < keys.length; i++) {
                Object v = row.get(keys[i].trim());
                out[i] = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v instanceof ILocaleString ? ((ILocaleString) v).getLocaleValue() : v;
            }
            values.add(out);
        }
        Field[] columns = new Field[keys.length];
        for (int i = 0; i < keys.length; i++) {
            int index = i;
            Object sample = values.stream().map(v -> v[index]).filter(v -> v != null).findFirst().orElse(null);
            columns[i] = new Field(keys[i].trim(), sample instanceof Long ? DataType.LongType : sample instanceof Number ? DataType.BigDecimalType
                    : sample instanceof Date ? DataType.DateType : sample instanceof Boolean ? DataType.BooleanType : DataType.StringType);
        }
        return new ListDataSet(new RowMeta(columns), values);
    }

    /** The main rows, each joined row set under its alias (null when none joins), under the filters, ordered by "key asc|desc,...". */
    private List<DynamicObject> rows(QueryEntityType type, QFilter[] filters, String orderBy, Map<String, QFilter> relationFilters) {
        Map<String, Map<Object, List<DynamicObject>>> joinRows = new HashMap<>();
        for (JoinEntity join : type.getJoinEntitys()) {
            Map<Object, List<DynamicObject>> byKey = new HashMap<>();
            for (DynamicObject row : Store.query(join.getEntityName(), relationFilters == null ? null : relationFilters.get(join.getAlias()))) {
                byKey.computeIfAbsent(Values.key(row.get(join.getOn())), k -> new ArrayList<>()).add(row);
            }
            joinRows.put(join.getAlias(), byKey);
        }
        List<DynamicObject> combined = new ArrayList<>();
        for (DynamicObject main : Store.rows(type.getMainEntity())) {
            List<DynamicObject> partial = new ArrayList<>();
            partial.add(Store.copy(main, type.getMainEntity()));
            for (JoinEntity join : type.getJoinEntitys()) {
                List<DynamicObject> joined = joinRows.get(join.getAlias()).getOrDefault(Values.key(main.get(join.getTo())), new ArrayList<>());
                List<DynamicObject> next = new ArrayList<>();
                for (DynamicObject row : partial) {
                    for (DynamicObject j : joined.isEmpty() ? java.util.Collections.<DynamicObject>singletonList(null) : joined) {
                        DynamicObject copy = Store.copy(row, type.getMainEntity());
                        copy.values().put(join.getAlias(), j);
                        next.add(copy);
                    }
                }
                partial = next;
            }
            for (DynamicObject row : partial) {
                if (QFilter.matchAll(row, filters)) {
                    combined.add(row);
                }
            }
        }
        return Store.sort(combined, orderBy);
    }
}
