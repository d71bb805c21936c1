// Stand-in of the platform's business data service (kd.bos) for running the plugins here: reads the store.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    /** The rows under the filters, by primary key. */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        for (DynamicObject row : Store.query(entity, filters)) {
            rows.put(row.getPkValue(), row);
        }
        return rows;
    }

    /** The rows under the filters in the given order (Store.sort), at most top of them (top < 0: all). */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        java.util.List<DynamicObject> rows = Store.sort(Store.query(entity, filters), orderBy);
        return rows.subList(0, top < 0 ? rows.size() : Math.min(top, rows.size())).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy) {
        return load(entity, fields, filters, orderBy, -1);
    }
}
