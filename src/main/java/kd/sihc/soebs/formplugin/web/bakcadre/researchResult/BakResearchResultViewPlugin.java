/*
 * Shows one research result. Before binding, three booleans read from the current data entity
 * (researchmeet, researchtalk, personfilereview) decide two things: the text of the combined
 * research-type label, and which of the three matching panels is visible. Between those two steps
 * the view invokes the "nextstep" operation. After binding, each field of the meeting, talk,
 * file-review and group sections is passed with its matching flex container key to
 * BakCadreComUtils.handleNullValue1.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchResult;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreComUtils;
import kd.sihc.soebs.common.util.ExcludeGeneratedReport;

public class BakResearchResultViewPlugin extends AbstractFormPlugin {

    @Override
    @ExcludeGeneratedReport
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // 调研方式组合
        Label researchtype = this.getControl("researchtype");
        // The same entity supplies the label text and the panel visibility below, so both always
        // reflect the same three flags.
        DynamicObject researcher = this.getModel().getDataEntity(true);
        // The three flags are passed in a fixed order: meeting, talk, then file review.
        researchtype.setText(BakCadreComUtils.transResearchType(researcher.getBoolean("researchmeet"),
                researcher.getBoolean("researchtalk"), researcher.getBoolean("personfilereview")));
        this.getView().invokeOperation("nextstep");
        // 按调研方式显示对应面板
        this.getView().setVisible(researcher.getBoolean("researchmeet"), "flexresearchmeet");
        this.getView().setVisible(researcher.getBoolean("researchtalk"), "flexresearchtalk");
        this.getView().setVisible(researcher.getBoolean("personfilereview"), "flexpersonfilereview");
    }

    @Override
    @ExcludeGeneratedReport
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 集体谈话set值
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_remeetsubjcet",
                this.getModel().getValue("remeetsubjcet"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_remeettime",
                this.getModel().getValue("remeettime"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_remeetlocation",
                this.getModel().getValue("remeetlocation"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_remeetillustrate",
                this.getModel().getValue("remeetillustrate"));
        // 调研人员谈话set值
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_talkdate",
                this.getModel().getValue("talkdate"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_talklocation",
                this.getModel().getValue("talklocation"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_talkillustrate",
                this.getModel().getValue("talkillustrate"));
        // 调研人员档案材料set值
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_reviewdate",
                this.getModel().getValue("reviewdate"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_reviwer",
                this.getModel().getValue("reviwer"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_reviewillustrate",
                this.getModel().getValue("reviewillustrate"));
        // 调研小组信息set值
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_groupmember",
                this.getModel().getValue("groupmember"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_groupleader",
                this.getModel().getValue("groupleader"));
        BakCadreComUtils.handleNullValue1(this.getView(), "flex_groupopinion",
                this.getModel().getValue("groupopinion"));
    }

}
