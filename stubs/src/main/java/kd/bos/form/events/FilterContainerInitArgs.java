// Stand-in of the platform (kd.bos) for running the plugins here: the filter panel's columns when a list opens.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final List<FilterColumn> commonFilterColumns;

    public FilterContainerInitArgs(Object source, List<FilterColumn> common) {
        super(source);
        this.commonFilterColumns = common;
    }

    private final List<FilterColumn> schemeFilterColumns = new java.util.ArrayList<>();

    /** The saved filter scheme's fields: the same fields as the common panel, in a list of their own. */
    public List<FilterColumn> getSchemeFilterColumns() {
        if (schemeFilterColumns.isEmpty()) {
            schemeFilterColumns.addAll(commonFilterColumns);
        }
        return schemeFilterColumns;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

}
