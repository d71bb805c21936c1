/*
 * Fills the read-only research task view with data from the task's research plan. beforeBindData
 * loads the plan through the task's researchplan.id and writes the research type, name and
 * description into labels. It hides the description block when the description is empty and copies
 * the plan's implementers for the task's admin org into the replanempentry entry. afterBindData
 * loads the plan again to bind its attachments, hides the panels of empty task fields, and shows
 * only the status label that matches taskstatus, using the static code-to-label map.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchtask;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreComUtils;
import kd.sihc.soebs.business.queryservice.ResearchPalnQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class BakResearchTaskViewPlugin extends AbstractFormPlugin {

    private static final HRBaseServiceHelper researcherPlanService=new HRBaseServiceHelper("soebs_researchplan");
    private final ResearchPalnQueryService researchPalnQueryService= ServiceFactory.getService(ResearchPalnQueryService.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The plan is loaded by the task's researchplan.id; afterBindData loads it again on its
        // own.
        DynamicObject researcherPlanDyn=researcherPlanService.loadSingle(getModel().getDataEntity().getLong("researchplan.id"));
        Label researchtype = (Label) this.getControl("researchtype");


        //研究类型
        researchtype.setText(BakCadreComUtils.transResearchType(
                researcherPlanDyn.getBoolean("researchmeet"),
                researcherPlanDyn.getBoolean("researchtalk"),
                researcherPlanDyn.getBoolean("personfilereview")));
        // 项目名称
        Label name = (Label) this.getControl("label_name");
        name.setText(researcherPlanDyn.getString("name"));

        Label description = (Label) this.getControl("label_des");
        description.setText(researcherPlanDyn.getString("description"));
        // 说明为空时隐藏
        BakCadreComUtils.handleNullValue1(this.getView(),"flex_label_des",researcherPlanDyn.getString("description"));

        // 实施人员
        List<DynamicObject> researchers=researchPalnQueryService.queryResearcherDetail(
                researcherPlanDyn.getLong("id"),
                getModel().getDataEntity().getLong("adminorg.id"));
        // Entry row i receives researcher i; this relies on the entry being empty beforehand,
        // since each createNewEntryRow call adds one row.
        for (int i = 0; i < researchers.size(); i++) {
            DynamicObject researcher = researchers.get(i);
            getModel().createNewEntryRow("replanempentry");
            getModel().setValue("impemployee",researcher.get("employee"),i);
            getModel().setValue("impemppg",researcher.get("empposorgrel"),i);
        }

    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject researcherPlanDyn=researcherPlanService.loadSingle(getModel().getDataEntity().getLong("researchplan.id"));
        // 工作计划-资料包
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(
                "soebs_researchplan", researcherPlanDyn.getPkValue(), "attachmentpanelap");
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
        attachmentPanel.bindData(attachments);


        // 几个字段为空时隐藏
        BakCadreComUtils.handleNullValue1(this.getView(),"flex_restartdate", this.getModel().getValue("restartdate"));
        BakCadreComUtils.handleNullValue1(this.getView(),"flex_reenddate", this.getModel().getValue("reenddate"));
        BakCadreComUtils.handleNullValue1(this.getView(),"flex_recipient", this.getModel().getValue("recipient"));

        BakCadreComUtils.handleNullValue1(this.getView(),"flex_groupleader", this.getModel().getValue("groupleader"));
        BakCadreComUtils.handleNullValue1(this.getView(),"flex_groupmember", this.getModel().getValue("groupmember"));
        BakCadreComUtils.handleNullValue1(this.getView(),"flex_taskenddate", this.getModel().getValue("taskenddate"));
        // 调研状态
        setStatusLabel(getModel().getDataEntity().getString("taskstatus"));
    }

    /**
     * An unknown status code returns without changing any label. Otherwise the mapped label is
     * shown and every other key in list is hidden; for example, "4" shows label_stop and hides the
     * other four labels.
     */
    private void setStatusLabel(String statusStr) {
        if(!map.containsKey(statusStr)){
            return;
        }
        String labelStr = map.get(statusStr);
        getView().setVisible(true, labelStr);
        for (String s : list) {
            if(!labelStr.equals(s)){
                getView().setVisible(false, s);
            }
        }

    }

    /**
     * map turns a taskstatus code into the key of its label; list holds all five label keys so
     * that setStatusLabel can hide the ones not chosen. The static block fills both.
     */
    private static Map<String ,String> map = Maps.newHashMapWithExpectedSize(5);
    private static List<String> list = Lists.newArrayListWithCapacity(5);
    static{
        // 0 调研中 1 待提交 2 有人待上报 3已完成 4已终止
        map.put("0","label_resing");
        map.put("1","label_waitrep");
        map.put("2","label_reping");
        map.put("3","label_done");
        map.put("4","label_stop");

        list.add("label_resing");
        list.add("label_waitrep");
        list.add("label_reping");
        list.add("label_done");
        list.add("label_stop");
    }

}
