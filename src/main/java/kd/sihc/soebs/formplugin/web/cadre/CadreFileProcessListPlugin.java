/*
 * Intercepts hyperlink clicks in the list's "processflag" column and opens the
 * "soebs_processingtip" form as a modal dialog, passing the clicked row's primary key as the
 * custom parameter "id". After data binding it also applies the fixed CUSTOM_STYLE string to the
 * "splitpanelap1" control through its "cstyles" metadata.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class CadreFileProcessListPlugin extends HRDataBaseList {

    private static final String CUSTOM_STYLE = "eyJ0eXBlIjowLCJjb250ZW50IjoiW2RhdGEtY29kZT0nbWVyZ2VsaXN0Y29sdW1uYXAnXSBpbWd7XG4gICAgIG1heC1oZWlnaHQ6IDE2cHggIWltcG9ydGFudDtcbiAgXHQgbWFyZ2luLWxlZnQ6NXB4ICFpbXBvcnRhbnQ7XG59In0";
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {

        String fieldName = args.getFieldName();

        if(HRStringUtils.equals("processflag", fieldName)){
            // Cancelling stops the default hyperlink handling so only the tip dialog opens; clicks
            // in other columns keep their default behavior.
            args.setCancel(true);
            IListView listView = (IListView) this.getView();

            // 当前行选中信息,对象存储了当前行选中状态、主键值、行索引等信息；
            ListSelectedRow selectedRow = listView.getCurrentSelectedRowInfo();

            // The cast expects a Long primary key, and the tip form reads it back under the same
            // key "id".
            long id = (Long)selectedRow.getPrimaryKeyValue();

            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("soebs_processingtip");
            parameter.getOpenStyle().setShowType(ShowType.Modal);

            parameter.setCustomParam("id",id);

            this.getView().showForm(parameter);
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        // The base binding runs first so the style override is applied after the standard data
        // binding.
        super.afterBindData(e);
        Map<String, Object> ctrl = new HashMap<>(16);
        ctrl.put("cstyles", CUSTOM_STYLE);
        getView().updateControlMetadata("splitpanelap1", ctrl);
    }

}
