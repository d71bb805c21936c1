// Stand-in of the platform's list view (kd.bos) for running the plugins here.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    Object getFocusRowPkId();

    ListSelectedRowCollection getSelectedRows();

    ListSelectedRow getCurrentSelectedRowInfo();

    ControlFilters getControlFilters();

    ITreeListView getTreeListView();

    String getBillFormId();

    void refresh();

}
