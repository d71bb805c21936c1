// Stand-in of the platform's form model (kd.bos) for running the plugins here: header fields and entry rows on a map-backed object; setValue fires propertyChanged.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.host.FormRegistry;
import kd.bos.host.HostLog;
import kd.bos.host.Store;
import kd.bos.host.Values;

public abstract class AbstractFormDataModel implements IDataModel {
    private final FormRegistry.Form form;
    private DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final java.util.Set<String> changed = new java.util.LinkedHashSet<>();
    private Consumer<PropertyChangedArgs> changeListener = e -> { };
    private kd.bos.entity.MainEntityType entityType;
    private boolean initializing;
    private boolean dataChanged;

    protected AbstractFormDataModel(FormRegistry.Form form) {
        this.form = form;
        this.dataEntity = new DynamicObject(new DynamicObjectType(form.entity));
    }

    public void setChangeListener(Consumer<PropertyChangedArgs> changeListener) {
        this.changeListener = changeListener;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        prepare(dataEntity, null);
    }

    public String getEntityId() {
        return form.entity;
    }

    @Override
    public Object getValue(String key) {
        String entry = form.entryOf(key);
        int row = entry == null ? 0 : getEntryCurrentRowIndex(entry);
        return row < 0 ? null : getValue(key, row);
    }

    @Override
    public Object getValue(String key, int row) {
        String entry = form.entryOf(key);
        DynamicObjectCollection rows = entry == null ? null : getEntryEntity(entry);
        if (rows != null && (row < 0 || row >= rows.size())) {
            return null;
        }
        Object value = rows == null ? dataEntity.get(key) : rows.get(row).get(key);
        // a multi-language field of the header or a row always has its value object, empty until set
        return value == null && isLocale(key) ? OrmLocaleValue.of("") : value;
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = form.entryOf(key);
        setValue(key, value, entry == null ? -1 : Math.max(0, getEntryCurrentRowIndex(entry)));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entry = form.entryOf(key);
        DynamicObject target = entry == null ? dataEntity : getEntryEntity(entry).get(row);
        Object old = target.get(key);
        Object newValue = isLocale(key) ? OrmLocaleValue.of(value) : reference(key, typed(key, value));
        if (newValue instanceof Integer) {
            target.values().put(key, newValue);
        } else {
            target.set(key, newValue);
        }
        changed.add(key);
        HostLog.add("value: " + key + (entry == null ? "" : "[" + row + "]") + " = " + Values.format(target.get(key)));
        if (initializing) {
            return;
        }
        dataChanged = true;
        changeListener.accept(new PropertyChangedArgs(this, key, isLocale(key)
                ? new ChangeData(row, target, old == null ? null : OrmLocaleValue.of(old).toRows(), newValue == null ? null : ((OrmLocaleValue) newValue).toRows())
                : new ChangeData(row, target, old, target.get(key))));
    }

    /** A sub-entry field of the given row under the parent entry's row. */
    @Override
    public void setValue(String key, Object value, int row, int parentRow) {
        String parent = form.entryOf(form.entryOf(key));
        if (parent != null) {
            setEntryCurrentRowIndex(parent, parentRow);
        }
        setValue(key, value, row);
    }

    /** A multi-language field (control MuliLangTextEdit in forms.json) holds an OrmLocaleValue; its change set carries the language rows. */
    private boolean isLocale(String key) {
        return "MuliLangTextEdit".equals(form.controls.get(key));
    }

    /** Data the form gets (loaded, or a new row of an entry) holds its entries as collections, empty when missing, and multi-language fields as OrmLocaleValue. */
    private void prepare(DynamicObject target, String entry) {
        for (String sub : form.entries.keySet()) {
            if (java.util.Objects.equals(form.entryOf(sub), entry)) {
                target.getDynamicObjectCollection(sub).forEach(r -> prepare(r, sub));
            }
        }
        for (String key : target.keys()) {
            Object v = target.get(key);
            if (isLocale(key) && v != null && !(v instanceof OrmLocaleValue)) {
                target.set(key, OrmLocaleValue.of(v instanceof DynamicObject ? ((DynamicObject) v).values() : v));
            }
        }
    }

    /** A date, integer, combo or decimal field (control DateEdit, DateTimeEdit, IntegerEdit, ComboEdit, DecimalEdit in forms.json) holds a Date, an Integer, a String, a BigDecimal; an attachment field (AttachmentEdit) the rows of the files' ids. */
    private Object typed(String key, Object value) {
        String type = form.controls.get(key);
        if (value == null || type == null) {
            return value;
        }
        switch (type) {
            case "DateEdit":
            case "DateTimeEdit":
                return Values.toDate(value);
            case "IntegerEdit":
                return (int) Values.toLong(value);
            case "ComboEdit":
                return String.valueOf(value);
            case "DecimalEdit":
                return Values.toDecimal(value);
            case "AttachmentEdit":
                DynamicObjectCollection files = new DynamicObjectCollection();
                for (Object id : value instanceof Object[] ? (Object[]) value : ((java.util.Collection<?>) value).toArray()) {
                    DynamicObject file = new DynamicObject();
                    file.set("fbasedataid", Store.find("bd_attachment", id));
                    files.add(file);
                }
                return files;
            default:
                return value;
        }
    }

    /** Between beginInit and endInit values are set without propertyChanged. */
    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    /** The form's fields: its field controls and basedata fields in the registry. */
    @Override
    public MainEntityType getDataEntityType() {
        if (entityType == null) {
            // one property object a field (basedata fields as BasedataProp), made on first ask for a field not listed
            Map<String, IDataEntityProperty> fields = new java.util.LinkedHashMap<String, IDataEntityProperty>() {
                private static final long serialVersionUID = 1L;

                @Override
                public IDataEntityProperty get(Object key) {
                    return computeIfAbsent((String) key, k -> form.basedata.containsKey(k)
                            ? new kd.bos.entity.property.BasedataProp(k) : new kd.bos.entity.property.FieldProp(k));
                }
            };
            form.controls.forEach((k, type) -> {
                if (type.endsWith("Edit")) {
                    fields.get(k);
                }
            });
            form.basedata.keySet().forEach(fields::get);
            entityType = new MainEntityType(form.entity, fields);
        }
        return entityType;
    }

    /** A basedata field set by id holds the referenced row, read from the store. */
    private Object reference(String key, Object value) {
        if (value instanceof ListSelectedRow) {
            // a row picked in a list stands for its primary key
            value = ((ListSelectedRow) value).getPrimaryKeyValue();
        }
        String refEntity = form.basedata.get(key);
        if (value instanceof java.util.Collection && "MulBasedataEdit".equals(form.controls.get(key))) {
            // a multi-basedata field holds one row per pick, its basedata under fbasedataid
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object id : (java.util.Collection<?>) value) {
                DynamicObject pick = new DynamicObject();
                pick.set("id", id);
                pick.set("fbasedataid", reference(key, id));
                rows.add(pick);
            }
            return rows;
        }
        if (refEntity == null || value == null || value instanceof DynamicObject) {
            return value;
        }
        if (Values.isBlankId(value)) {
            return null;
        }
        DynamicObject row = Store.find(refEntity, value);
        if (row == null) {
            row = new DynamicObject(new DynamicObjectType(refEntity));
            row.set("id", value);
        }
        return row;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * includeEntry is ignored in this stub, which returns the same object with its entries either
     * way; on the platform the flag decides whether entry rows are included.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        String parent = form.entryOf(entry);
        if (parent != null) {
            // a sub-entry: the rows under the parent entry's current row
            int row = getEntryCurrentRowIndex(parent);
            return row < 0 ? new DynamicObjectCollection() : getEntryEntity(parent).get(row).getDynamicObjectCollection(entry);
        }
        return dataEntity.getDynamicObjectCollection(entry);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entry, int row) {
        return getEntryEntity(entry).get(row);
    }

    @Override
    public int getEntryCurrentRowIndex(String entry) {
        int size = getEntryEntity(entry).size();
        int row = currentRows.getOrDefault(entry, 0);
        return size == 0 ? -1 : Math.min(row, size - 1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entry, int row) {
        currentRows.put(entry, row);
    }

    @Override
    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    @Override
    public int createNewEntryRow(String entry) {
        return createNewEntryRow(entry, new DynamicObject());
    }

    @Override
    public int createNewEntryRow(String entry, DynamicObject row) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        prepare(row, entry);
        rows.add(row);
        HostLog.add("row added: " + entry + "[" + (rows.size() - 1) + "]");
        return rows.size() - 1;
    }

    /** A new row at the index (a null row is an empty one). */
    @Override
    public int createNewEntryRow(String entry, int index, DynamicObject row) {
        DynamicObject newRow = row == null ? new DynamicObject() : row;
        prepare(newRow, entry);
        getEntryEntity(entry).add(index, newRow);
        HostLog.add("row added: " + entry + "[" + index + "]");
        return index;
    }

    @Override
    public String getChangeDesc() {
        return String.join(", ", changed);
    }

    @Override
    public int[] batchCreateNewEntryRow(String entry, int count) {
        int[] out = new int[count];
        for (int i = 0; i < count; i++) {
            out[i] = createNewEntryRow(entry);
        }
        return out;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entry, TableValueSetter setter) {
        int[] out = batchCreateNewEntryRow(entry, setter.getCount());
        DynamicObjectCollection rows = getEntryEntity(entry);
        for (Map.Entry<String, List<Object>> column : setter.getColumns().entrySet()) {
            for (int i = 0; i < column.getValue().size(); i++) {
                rows.get(out[i]).set(column.getKey(), reference(column.getKey(), column.getValue().get(i)));
            }
        }
        return out;
    }

    @Override
    public int insertEntryRow(String entry, int row) {
        getEntryEntity(entry).add(row, new DynamicObject());
        HostLog.add("row added: " + entry + "[" + row + "]");
        return row;
    }

    @Override
    public void clearNoDataRow() {
        for (Object v : getDataEntity().values().values()) {
            if (v instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) v).removeIf(row -> row.values().entrySet().stream()
                        .allMatch(e -> "id".equals(e.getKey()) || e.getValue() == null || "".equals(e.getValue())));
            }
        }
    }

    @Override
    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
        HostLog.add("rows cleared: " + entry);
    }

    @Override
    public void deleteEntryRow(String entry, int row) {
        deleteEntryRows(entry, new int[]{row});
    }

    @Override
    public void deleteEntryRows(String entry, int[] rows) {
        DynamicObjectCollection all = getEntryEntity(entry);
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            all.remove(sorted[i]);
        }
        HostLog.add("rows deleted: " + entry + " " + java.util.Arrays.toString(rows));
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
        if (!changed) {
            this.changed.clear();
        }
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

}
