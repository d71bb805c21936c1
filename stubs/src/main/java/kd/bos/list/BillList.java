// Stand-in of the platform's list grid (kd.bos) for running the plugins here: reads the rows its list view shows.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.list.QueryResult;
import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {
    public ListSelectedRowCollection getSelectedRows() {
        return ((ListView) view).getSelectedRows();
    }

    public int queryBillDataCount() {
        return ((ListView) view).getRows().size();
    }

    public QueryResult queryBatchData(boolean all, int start, int limit) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(((ListView) view).getRows().subList(start, Math.min(start + limit, queryBillDataCount())));
        return new QueryResult(rows);
    }
}
