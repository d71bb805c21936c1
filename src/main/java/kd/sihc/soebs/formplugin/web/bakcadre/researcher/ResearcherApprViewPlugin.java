/*
 * Fills the researcher survey approval view before its data is bound. A label shows the research
 * type built from three flags, and the report info tab appears only when one of three other flags
 * is set. The view then opens on the survey tab.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreComUtils;

/**
 * @description: 年轻后备干部考察对象调研审核查看动态表单插件
 */
public class ResearcherApprViewPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Reads flags from the form's data entity, so the label text and tab visibility follow the
        // loaded record.
        DynamicObject formDyn = this.getModel().getDataEntity(true);
        Label researchtype = (Label) this.getControl("researchtype");
        researchtype.setText(BakCadreComUtils.transResearchType(formDyn.getBoolean("researchmeet"),
                formDyn.getBoolean("researchtalk"), formDyn.getBoolean("personfilereview")));
        // The report info tab shows if any of the training info, recommendation info or
        // application flags is true, and hides if all three are false.
        this.getView().setVisible(formDyn.getBoolean("baktraininfo") || formDyn.getBoolean("bakrecominfo")
                || formDyn.getBoolean("bakapply"), "tab_reportinfo");
        Tab tab = this.getControl("tabap");
        tab.activeTab("tab_baksurvey");
    }
}
