// Stand-in of the HR library's entity helper for running the plugins here: reads and writes the store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public DynamicObject queryOne(Object pk) {
        return Store.find(entityName, pk);
    }

    /**
     * In this stub the fields argument is ignored and the whole row comes back.
     */
    public DynamicObject queryOne(String fields, Object pk) {
        return Store.find(entityName, pk);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOne(String fields, QFilter filter) {
        return queryOne(fields, new QFilter[]{filter});
    }

    /** Whole rows; a selected "path alias" is also set under its alias. */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        DynamicObject[] rows = Store.query(entityName, filters).toArray(new DynamicObject[0]);
        for (String field : fields == null ? new String[0] : fields.split(",")) {
            String[] pathAlias = field.trim().split("\\s+");
            if (pathAlias.length == 2) {
                for (DynamicObject row : rows) {
                    row.set(pathAlias[1], row.get(pathAlias[0]));
                }
            }
        }
        return rows;
    }

    /**
     * In this stub the orderBy argument is ignored, so the rows come back in the store's order.
     */
    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return query(fields, filters);
    }

    /**
     * In this stub this is the same as query, including the alias copying.
     */
    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return query(fields, filters);
    }

    public DynamicObject loadSingle(Object pk) {
        return queryOne(pk);
    }

    public boolean isExists(Object pk) {
        return queryOne(pk) != null;
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne("", new QFilter[]{filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne("", filters);
    }

    public void updateOne(DynamicObject row) {
        Store.save(entityName, row);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return query("", new QFilter[]{new QFilter("id", "in", pks)});
    }

    /**
     * In this stub the new row is not saved until saveOne, save or updateOne is called.
     */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public Object saveOne(DynamicObject row) {
        return Store.save(entityName, row);
    }

    public Object[] save(DynamicObject[] rows) {
        Object[] ids = new Object[rows.length];
        for (int i = 0; i < rows.length; i++) {
            ids[i] = Store.save(entityName, rows[i]);
        }
        return ids;
    }

    public int deleteByFilter(QFilter[] filters) {
        Object[] ids = Store.query(entityName, filters).stream().map(DynamicObject::getPkValue).toArray();
        return Store.delete(entityName, ids);
    }

    public void deleteOne(Object pk) {
        Store.delete(entityName, pk);
    }
}
