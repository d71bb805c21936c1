/*
 * Fills a read-only view of one research plan. Before binding, it turns the plan's boolean flags
 * into text for the report-type and research-type labels, and shows one status label. It shows the
 * edit icon only in draft status "0", loads the plan's researchers into entry rows and copies each
 * entry's organization name into a text field. For drafts it also passes the view to
 * BakCadreComUtils.handleRoleModifyLock. After binding, each date, group and description field is
 * handed to BakCadreComUtils.handleNullValue1 together with its container key.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchplan;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreComUtils;
import kd.sihc.soebs.business.queryservice.ResearchPalnQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @Description 调研方案列表预览
 **/
public class BakResearchPlanViewPlugin extends AbstractFormPlugin {

	private ResearchPalnQueryService researchPalnQueryService = ServiceFactory.getService(ResearchPalnQueryService.class);

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The edit icon raises click events, and beforeBindData decides whether it is visible at
		// all.
		addClickListeners("vectorap_edit");
	}

	@Override
	public void beforeBindData(EventObject e){
		super.beforeBindData(e);
		// Every flag and status read in this method comes from this one bound entity.
		DynamicObject researchPlan = this.getModel().getDataEntity(true);

		Label reportinsp = this.getControl("reportinsp");
		//报考类型
		reportinsp.setText(BakCadreComUtils.transReportInsp(researchPlan.getBoolean("baktraininfo"),
			researchPlan.getBoolean("bakrecominfo"), researchPlan.getBoolean("bakapply"), researchPlan.getBoolean("baksurvey")));

		//调研类型
		Label researchtype = this.getControl("researchtype");
		researchtype.setText(BakCadreComUtils.transResearchType(researchPlan.getBoolean("researchmeet"), researchPlan.getBoolean("researchtalk"),
			researchPlan.getBoolean("personfilereview")));

		//单据状态
		setStatusLabel(researchPlan.getString("filestatus"));

		// Only the draft status "0" shows the edit icon; any other value, null included, hides it.
		this.getView().setVisible("0".equals(researchPlan.getString("filestatus")), "vectorap_edit");

		this.getView().setVisible(true, "flex_rserentity");
		this.getModel().createNewEntryRow("replanentry", 0, null);
		// The researchers are looked up by the plan's id, and researcher i is written into entry
		// row i by the loop below.
		List<DynamicObject> researchers = researchPalnQueryService.queryResearcherDetail(Long.valueOf(this.getModel().getDataEntity().getLong("id")));
		for(int index = 0; index < researchers.size(); index ++){
			DynamicObject researcher = researchers.get(index);
			this.getModel().createNewEntryRow("replanentity");
			this.getModel().setValue("employee", researcher.get("employee"), index);
			this.getModel().setValue("empposorgrel", researcher.get("empposorgrel"), index);
		}
		// The collection is read again after the rows are added, so every entry row, including the
		// new ones, gets its textback set from adminorg.name.
		DynamicObjectCollection replanentrys = this.getModel().getDataEntity(true).getDynamicObjectCollection("replanentry");
		for(DynamicObject replanentry : replanentrys){
			replanentry.set("textback", replanentry.getString("adminorg.name"));
		}

		// This is the same draft check as the edit icon, so controls are locked only in status
		// "0".
		if (HRStringUtils.equals("0", researchPlan.getString("filestatus"))) {
			// 单据处于草稿状态，视图下控件进行锁定设置
			BakCadreComUtils.handleRoleModifyLock(researchPlan.getString("id"), "soebs_researchplan", getView());
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		Label descLab = this.getControl("lab_description");
		descLab.setText(this.getModel().getDataEntity().getString("description"));
		//时间
		BakCadreComUtils.handleNullValue1(this.getView(), "flex_restartdate", this.getModel().getValue("restartdate"));
		BakCadreComUtils.handleNullValue1(this.getView(), "flex_reenddate", this.getModel().getValue("reenddate"));
		BakCadreComUtils.handleNullValue1(this.getView(), "flex_actualenddate", this.getModel().getValue("actualenddate"));
		BakCadreComUtils.handleNullValue1(this.getView(), "flex_groupleader", this.getModel().getValue("groupleader"));
		BakCadreComUtils.handleNullValue1(this.getView(), "flex_groupmember", this.getModel().getValue("groupmember"));
		BakCadreComUtils.handleNullValue1(this.getView(), "flex_description", this.getModel().getValue("description"));
	}

    /**
     * One of the four labels is shown and the other three are hidden: "0" shows label_wait, "1"
     * label_ing, "2" label_done, and any other value, null included, shows label_stop.
     */
    private void setStatusLabel(String statusStr){
		if(HRStringUtils.equals("0",statusStr)){
            this.getView().setVisible(true, "label_wait");
            this.getView().setVisible(false, "label_done","label_ing","label_stop");
        } else if(HRStringUtils.equals("1",statusStr)){
            this.getView().setVisible(true, "label_ing");
            this.getView().setVisible(false, "label_done","label_wait","label_stop");
        } else if(HRStringUtils.equals("2",statusStr)){
            this.getView().setVisible(true, "label_done");
            this.getView().setVisible(false, "label_ing","label_wait","label_stop");
        }else {
            this.getView().setVisible(true, "label_stop");
            this.getView().setVisible(false, "label_done","label_wait","label_ing");
        }
    }

}
