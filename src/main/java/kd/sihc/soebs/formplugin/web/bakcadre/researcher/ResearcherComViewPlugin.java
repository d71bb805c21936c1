/*
 * Passes each field shown on the researcher view to BakCadreComUtils.handleNullValue1 before data
 * binding, so the helper can decide how the field's panel is displayed. Each call pairs a model
 * field with its "flex_" panel key. Calls are grouped into meeting, talk, file review, approval
 * and report fields.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreComUtils;

/**
 * 动态表单插件
 */
public class ResearcherComViewPlugin extends HRDataBaseEdit {

    @Override
    public void beforeBindData(EventObject e) {
        // Each panel key is the field key with a "flex_" prefix, spelled exactly as the form
        // defines it (for example "flex_remeetsubjcet" with "remeetsubjcet"). Renaming a field on
        // the form means changing both keys here.
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_remeetsubjcet", this.getModel().getValue("remeetsubjcet"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_remeettime", this.getModel().getValue("remeettime"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_remeetlocation", this.getModel().getValue("remeetlocation"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_remeetconclusion", this.getModel().getValue("remeetconclusion"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_remeetillustrate", this.getModel().getValue("remeetillustrate"));
        // The talk fields follow: date, location, opinion and illustration.
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_talkdate", this.getModel().getValue("talkdate"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_talklocation", this.getModel().getValue("talklocation"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_talkopinion", this.getModel().getValue("talkopinion"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_talkillustrate", this.getModel().getValue("talkillustrate"));
        // The file review fields follow, with the reviewer key spelled "reviwer" in both places.
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_reviewdate", this.getModel().getValue("reviewdate"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_reviwer", this.getModel().getValue("reviwer"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_reviewopinion", this.getModel().getValue("reviewopinion"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_reviewillustrate", this.getModel().getValue("reviewillustrate"));
        // The approval date, research group members, conclusions and report description close the
        // list.
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_appdate", this.getModel().getValue("appdate"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_groupleader", this.getModel().getValue("groupleader"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_groupmember", this.getModel().getValue("groupmember"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_researchconclusion", this.getModel().getValue("researchconclusion"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_groupopinion", this.getModel().getValue("groupopinion"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_rereportdesc", this.getModel().getValue("rereportdesc"));
    }
}
