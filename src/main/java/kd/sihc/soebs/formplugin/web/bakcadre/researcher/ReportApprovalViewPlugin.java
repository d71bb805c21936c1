/*
 * After binding, passes each of the five bill fields idensubject, idestartdate, reportorg, repdate
 * and reportdesc, with its current value, to BakCadreComUtils.handleNullValue1 together with the
 * key of its matching flex panel.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreComUtils;

public class ReportApprovalViewPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //按各字段的值处理对应的flex面板
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_idensubject", this.getModel().getValue("idensubject"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_idestartdate", this.getModel().getValue("idestartdate"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_reportorg", this.getModel().getValue("reportorg"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_repdate", this.getModel().getValue("repdate"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_reportdesc", this.getModel().getValue("reportdesc"));
    }
}
