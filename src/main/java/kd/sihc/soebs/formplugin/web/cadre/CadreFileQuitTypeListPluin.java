/*
 * Configures the cadre-file leave reason list: rows are ordered by number ascending, then creation
 * time descending, and the "cardview" control is hidden after new data is created.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import java.util.EventObject;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.query.QueryListPlugin;

/**
 * @program: kd.sihc.soebs.formplugin.web.cadre
 * @description: 干部档案离岗原因设置列表插件
 */
public class CadreFileQuitTypeListPluin extends QueryListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // Set after the base filter so this ordering replaces whatever the parent assigned.
        e.setOrderBy("number asc,createtime desc");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        getView().setVisible(false, "cardview");
    }


}
