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

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

}
