// Stand-in of the platform (kd.bos) for running the plugins here: the list's columns before it is drawn.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient List<IListColumn> listColumns;

    public BeforeCreateListColumnsArgs(Object source, List<IListColumn> listColumns) {
        super(source);
        this.listColumns = listColumns;
    }

    public List<IListColumn> getListColumns() {
        return listColumns;
    }

    public IListColumn getListColumn(String listFieldKey) {
        return listColumns.stream().filter(c -> c.getListFieldKey().equals(listFieldKey)).findFirst().orElse(null);
    }
}
