// Stand-in of the platform's list view (kd.bos) for running the plugins here: rows of the entity under the filters its plugins set, with the console's selection.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.host.FormRegistry;
import kd.bos.host.Host;
import kd.bos.host.HostLog;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private List<DynamicObject> rows = new ArrayList<>();
    /** The list's columns: the registry's, less those the plugins remove in beforeCreateListColumns. */
    private List<String> columns;

    public ListView(FormRegistry.Form form, FormShowParameter parameter, FormView parent) {
        super(form, parameter, parent);
        columns = form.columns;
    }

    public void fireList(Consumer<AbstractListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    @Override
    protected void loadData() {
        fire(p -> p.afterCreateNewData(new EventObject(this)));
        Object[] preselected = ((ListShowParameter) parameter).getSelectedRows();
        if (preselected != null) {
            // ids as the list's keys: whole numbers are longs
            List<Object> ids = new ArrayList<>();
            for (Object id : preselected) {
                ids.add(Values.normalize(id));
            }
            select(ids);
        }
        for (String name : form.filters) {
            filterColumns.add(name.contains(".") ? baseDataColumn(name) : new FilterColumn(name));
        }
        FilterContainerInitArgs args = new FilterContainerInitArgs(this, filterColumns);
        fireList(p -> p.filterContainerInit(args));
        for (FilterColumn c : filterColumns) {
            if (c.getDefaultValue() != null) {
                HostLog.add("filter: " + c.getFieldName() + " = " + Values.format(c.getDefaultValue()));
            }
        }
    }

    /** A basedata filter field ("ref.prop") offers each row of the ref's entity: its id as the value, its prop as the caption. */
    private FilterColumn baseDataColumn(String name) {
        CommonBaseDataFilterColumn column = new CommonBaseDataFilterColumn(name);
        String ref = form.basedata.get(name.substring(0, name.indexOf('.')));
        if (ref != null) {
            for (DynamicObject row : Store.query(ref)) {
                String value = row.getString(name.substring(name.indexOf('.') + 1));
                column.getComboItems().add(new ComboItem(new LocaleString(value), row.getString("id")));
            }
        }
        return column;
    }

    @Override
    public boolean open() {
        boolean opened = super.open();
        if (opened) {
            List<IListColumn> columns = new ArrayList<>();
            form.columns.forEach(c -> columns.add(new ListColumn(c)));
            fireList(p -> p.beforeCreateListColumns(new BeforeCreateListColumnsArgs(this, columns)));
            this.columns = columns.stream().map(IListColumn::getListFieldKey).collect(Collectors.toList());
            refresh();
        }
        return opened;
    }

    @Override
    public ControlFilters getControlFilters() {
        ControlFilters filters = new ControlFilters();
        for (FilterColumn c : filterColumns) {
            Object v = c.getDefaultValue();
            if (v != null && !"".equals(v)) {
                filters.setFilter(filterField(c), v instanceof Collection ? new ArrayList<>((Collection<?>) v) : new ArrayList<>(java.util.Collections.singletonList(v)));
            }
        }
        return filters;
    }

    /** The field a filter column's value applies to: a basedata filter field ("ref.prop") holds ids of ref. */
    private static String filterField(FilterColumn c) {
        return c instanceof CommonBaseDataFilterColumn ? c.getFieldName().replaceFirst("\\..*", ".id") : c.getFieldName();
    }

    /** The tree of a tree list: a node per row of the registry's tree entity {id, name, longnumber}. */
    @Override
    public ITreeListView getTreeListView() {
        TreeNode root = new TreeNode("", form.id, "");
        if (form.tree != null) {
            for (DynamicObject row : Store.query(form.tree)) {
                root.getChildren().add(new TreeNode(row.getString("id"), row.getString("name"), row.getString("longnumber")));
            }
        }
        return () -> () -> root;
    }

    /** The console's "set" on a list: the filter panel field's value; the list reloads. */
    public void setFilterValue(String field, Object value) {
        FilterColumn column = filterColumns.stream().filter(c -> c.getFieldName().equals(field)).findFirst().orElse(null);
        if (column == null) {
            column = new FilterColumn(field);
            filterColumns.add(column);
        }
        column.setDefaultValue(value);
        HostLog.add("filter: " + field + " = " + Values.format(value));
        refresh();
    }

    @Override
    public void refresh() {
        ListFilterParameter lfp = parameter instanceof ListShowParameter
                ? ((ListShowParameter) parameter).getListFilterParameter() : new ListFilterParameter();
        List<QFilter> filters = new ArrayList<>(lfp.getQFilters());
        if (lfp.getFilter() != null) {
            filters.add(lfp.getFilter());
        }
        for (FilterColumn c : filterColumns) {
            Object v = c.getDefaultValue();
            if (v != null && !"".equals(v)) {
                filters.add(new QFilter(filterField(c), v instanceof Collection ? "in" : "=", v));
            }
        }
        // the rows' filter comes from no particular filter column (a column's own options: the console's f7)
        SetFilterEvent e = new SetFilterEvent(new FilterColumn(), filters);
        QFilter dataPerm = dataPermFilter();
        if (dataPerm != null) {
            e.getDataPermQFilters().add(dataPerm);
        }
        fireList(p -> p.filterColumnSetFilter(e));
        fireList(p -> p.setFilter(e));
        List<QFilter> all = new ArrayList<>(e.getQFilters());
        all.addAll(e.getCustomQFilters());
        all.addAll(e.getDataPermQFilters());
        fireList(p -> p.beforeCreateListDataProvider(new BeforeCreateListDataProviderArgs(this)));
        rows = Store.query(FormRegistry.get(getBillFormId()).entity, all.toArray(new QFilter[0]));
        Store.sort(rows, e.getOrderBy());
        // All matching rows go into this one collection, so beforePackageData sees every row at
        // once; the platform's list passes only the rows of the page it is showing.
        DynamicObjectCollection page = new DynamicObjectCollection();
        page.addAll(rows);
        fireList(p -> p.beforePackageData(new BeforePackageDataEvent(this, page)));
        HostLog.add("list " + form.id + ": " + rows.size() + " rows");
        for (int i = 0; i < rows.size(); i++) {
            HostLog.add("  " + describeRow(rows.get(i), i));
        }
    }

    /** The current user's data rules (perm_datarule) on the list's entity, joined with or; null when there are none. */
    private QFilter dataPermFilter() {
        QFilter filter = null;
        for (DynamicObject rule : Store.query("perm_datarule", new QFilter("user", "=", Host.getUserId()),
                new QFilter("entity", "=", FormRegistry.get(getBillFormId()).entity))) {
            QFilter one = new QFilter(rule.getString("field"), rule.getString("op"), rule.get("value"));
            filter = filter == null ? one : filter.or(one);
        }
        return filter;
    }

    private String describeRow(DynamicObject row, int index) {
        List<String> columns = form.columns.isEmpty() ? row.keys() : this.columns;
        StringBuilder sb = new StringBuilder("row " + row.getPkValue() + ":");
        for (String column : columns) {
            Object value = row.get(column);
            if (value instanceof DynamicObjectCollection || "id".equals(column)) {
                continue;
            }
            sb.append(' ').append(column).append('=').append(Values.format(cell(row, index, column)));
        }
        return sb.toString();
    }

    /** A cell as the list shows it, after the plugins' packageData. */
    public Object cell(DynamicObject row, int index, String column) {
        if (form.opcolumns.containsKey(column)) {
            // an operation column: its items, and those the plugins leave visible
            List<OperationColItem> items = new ArrayList<>();
            form.opcolumns.get(column).forEach(op -> items.add(new OperationColItem(op)));
            PackageDataEvent pe = new PackageDataEvent(new ListOperationColumnDesc(column), row, index, items);
            fireList(p -> p.packageData(pe));
            List<String> visible = new ArrayList<>();
            items.stream().filter(OperationColItem::isVisible).forEach(i -> visible.add(i.getOperationKey()));
            return visible;
        }
        PackageDataEvent pe = new PackageDataEvent(new AbstractColumnDesc(column, column), row, index, row.get(column));
        fireList(p -> p.packageData(pe));
        return pe.getFormatValue();
    }

    public List<String> getColumns() {
        return columns;
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    public void select(List<Object> ids) {
        selected.clear();
        for (Object id : ids) {
            selected.add(new ListSelectedRow(id));
        }
        HostLog.add("selected: " + ids);
    }

    public int focusIndex() {
        Object pk = getFocusRowPkId();
        for (int i = 0; i < rows.size(); i++) {
            if (Values.same(rows.get(i).getPkValue(), pk)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object getFocusRowPkId() {
        return selected.isEmpty() ? null : selected.get(0).getPrimaryKeyValue();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selected.isEmpty() ? null : selected.get(0);
    }

    @Override
    public String getBillFormId() {
        String billFormId = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : null;
        return billFormId == null ? form.entity : billFormId;
    }

}
