/*
 * Copies the date entered in this dialog into the "meettime" field of every row selected in the
 * parent page's "entryentity" grid when "btnok" is clicked. Values are set directly on the
 * parent's data entity, each changed cell is refreshed, and the parent's queued updates are then
 * sent so they appear on the client.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.config;

import java.text.SimpleDateFormat;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @description:将所填日期回写到父页面选中分录的会议时间
 */
public class CreateBakFileConfigPlugin extends AbstractFormPlugin {

    private static final Log LOG = LogFactory.getLog(CreateBakFileConfigPlugin.class);

    private final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    @Override public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnok");
    }

    @Override public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        // 父页面视图容器
         IFormView parentView =  this.getView().getParentView();
        EntryGrid entryGrid = parentView.getControl("entryentity");
        // 父页面选中的分录行
        int[] selectRows = entryGrid.getSelectRows();
        if ("btnok".equals(control.getKey())) {
            DynamicObjectCollection entryEntity = parentView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            for(int selectRow: selectRows){
                // Every selected row receives the same "validdate" value; with no selection the
                // loop does nothing.
                entryEntity.get(selectRow).set("meettime",this.getModel().getValue("validdate"));
                // Setting the value on the data entity does not refresh the client, so each cell
                // is redrawn here.
                this.getView().getParentView().updateView("meettime",selectRow);
            }
            // Without this, the parent's updates queued in this request would not reach its
            // client.
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }
}
