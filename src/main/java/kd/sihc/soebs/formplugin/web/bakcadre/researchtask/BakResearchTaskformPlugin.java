/*
 * Serves as the detail page of one research task, with tab panels flexactive0 to flexactive3 that
 * each load a sub-page into the container flex_def. beforeBindData reads the task id from the
 * custom parameter "id", loads the task and its plan, and fills the header name, research time,
 * org and status. afterBindData opens tab 0, and click turns a tab key into its index.
 * clickActiveOrder first puts the no-data page into the container and restyles the tabs, then
 * opens the task view, result view, report view or researcher list. If a tab has nothing to show,
 * the no-data page stays. The "hasRight" custom parameter is passed to every sub-page except the
 * list.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchtask;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.bakcadre.ResearchTaskDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class BakResearchTaskformPlugin extends AbstractFormPlugin{
    /**
     * Helpers bound to the task, plan and report bill entities; they are static, so all instances
     * share them.
     */
    private static final HRBaseServiceHelper researcherTaskService=new HRBaseServiceHelper("soebs_researchtask");
    private static final HRBaseServiceHelper researcherPlanService=new HRBaseServiceHelper("soebs_researchplan");
    private static final HRBaseServiceHelper reportApprService=new HRBaseServiceHelper("soebs_reportappr");
    private final ResearcherDomainService researcherDomainService= ServiceFactory.getService(ResearcherDomainService.class);
    private final ResearchTaskDomainService researchTaskDomainService= ServiceFactory.getService(ResearchTaskDomainService.class);




    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners("flexactive0","flexactive1","flexactive2","flexactive3");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The custom parameter "id" must hold a Long, because of the cast. Every tab reuses the
        // same id.
        Long researcherTaskId=(Long)this.getView().getFormShowParameter().getCustomParam("id");
        DynamicObject researcherTaskDyn=researcherTaskService.loadSingle(researcherTaskId);
        DynamicObject researcherPlanDyn=researcherPlanService.loadSingle(researcherTaskDyn.getLong("researchplan.id"));
        getModel().setValue("name",researcherTaskDyn.getString("name"));
        // Fills the research time range from the plan's restartdate and reenddate.
        formatResearchtime(researcherPlanDyn);
        getModel().setValue("researchorg",researcherTaskDyn.getString("adminorg.name"));
        getModel().setValue("taskstatus",researcherTaskDyn.get("taskstatus"));
    }

    private void formatResearchtime(DynamicObject researchPlanDyn) {
        DateRangeEdit headFieldEdit=(DateRangeEdit)this.getView().getControl("researchtime");
        // The date range control keeps its start and end in two separate model fields; their keys
        // are read from the control rather than hard-coded.
        String key_headdatestart=headFieldEdit.getStartDateFieldKey();
        String key_headdateend=headFieldEdit.getEndDateFieldKey();
        getModel().setValue(key_headdatestart,researchPlanDyn.getDate("restartdate"));
        getModel().setValue(key_headdateend, researchPlanDyn.get("reenddate"));
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Tab 0, the task view, is selected when the page first binds.
        clickActiveOrder(0);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // The index comes from the key's last character: for example, "flexactive2" gives 2, which
        // opens the report view. Only one digit is read.
        if (key.contains("flexactive")) {
            int index = Integer.parseInt(key.substring(key.length() - 1));
            clickActiveOrder(index);
        }
    }

    private void clickActiveOrder(int order) {
        // The no-data page goes into flex_def first, so a tab that returns early (no results, no
        // linked report) leaves this page showing.
        showNoDataPage();

        Map<String,Object> selectedStyle = new HashMap<>(3);
        Map<String,Object> style = new HashMap<>(3);
        // The two encoded style strings go to the client unchanged under key "cstyles": the first
        // is for the selected tab, the second for all the others.
        String activeSelectStyle = "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbiAgICAgIGJhY2tncm91bmQ6IHZhcigtLXRoZW1lLWNvbG9yLWxldmVsMSk7XG4gICAgICBjb2xvcjogdmFyKC0tdGhlbWUtY29sb3IpO1xufVxuJCBbaWRePVwibGFiY2lyY2xlXCJde1xuICAgICAgYmFja2dyb3VuZDogJ3RoZW1lQ29sb3InICFpbXBvcnRhbnQ7XG4gICAgICBoZWlnaHQ6MTRweCAhaW1wb3J0YW50O1xuICAgICAgd2lkdGg6MTRweCAhaW1wb3J0YW50O1xufSJ9";
        selectedStyle.put("cstyles", activeSelectStyle);
        String activeStyle ="eyJ0eXBlIjowLCJjb250ZW50IjoiJDpob3ZlcntcbiAgICAgYmFja2dyb3VuZDogdmFyKC0tdGhlbWUtY29sb3ItbGV2ZWwxKTtcbiAgICAgY29sb3I6IHZhcigtLXRoZW1lLWNvbG9yKTtcbn0ifQ==";
        style.put("cstyles", activeStyle);
        // Every tab key from flexactive0 to flexactive7 first gets the unselected style; the
        // selected style is applied afterwards, because the reverse order would overwrite it.
        for (int i = 0; i < 8; i++) {
            this.getView().updateControlMetadata("flexactive" + i, style);
        }

        this.getView().updateControlMetadata("flexactive" + order, selectedStyle);


        switch (order) {
            case 0:
                showResearchTask();
                break;
            case 1:
                showResearchResult();
                break;
            case 2:
                showReportApprView();
                break;
            case 3:
                showResearchPersonList();
                break;
            // An index outside 0 to 3 opens no sub-page, so the no-data page stays.
            default:
                break;
        }

    }

    private void showNoDataPage() {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("flex_def");
        formShowParameter.setFormId("soebs_nodata");
        this.getView().showForm(formShowParameter);
    }

    private void showResearchTask() {
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("soebs_researchtaskview");
        baseShowParameter.setStatus(OperationStatus.VIEW);
        // The task view opens read-only on the same task id that this page received.
        baseShowParameter.setPkId(this.getView().getFormShowParameter().getCustomParam("id"));
        baseShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        baseShowParameter.getOpenStyle().setTargetKey("flex_def");
        // Any non-null "hasRight" value grants the right flag to the sub-page.
        if (Objects.nonNull(this.getView().getFormShowParameter().getCustomParam("hasRight"))) {
            baseShowParameter.setHasRight(true);
        }
        this.getView().showForm(baseShowParameter);
    }

    public void showResearchResult() {
        // Only researchers that already have results are returned; if there are none, or the call
        // returns null, the tab keeps the no-data page.
        DynamicObject[] researchers = researcherDomainService.queryHasResultResOfTaskId(
                this.getView().getFormShowParameter().getCustomParam("id")
        );
        // 查看是否有调研结果
        if(Objects.isNull(researchers) || researchers.length == 0){
            return;
        }
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("soebs_researchresultview");
        baseShowParameter.setStatus(OperationStatus.VIEW);
        // The task id is passed under both "researcherTaskId" and "id" to the result view.
        baseShowParameter.setCustomParam("researcherTaskId", this.getView().getFormShowParameter().getCustomParam("id"));
        baseShowParameter.setCustomParam("id", this.getView().getFormShowParameter().getCustomParam("id"));
        baseShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        baseShowParameter.getOpenStyle().setTargetKey("flex_def");
        if (Objects.nonNull(this.getView().getFormShowParameter().getCustomParam("hasRight"))) {
            baseShowParameter.setHasRight(true);
        }
        this.getView().showForm(baseShowParameter);
    }

    public void showReportApprView() {
        Object pkId = this.getView().getFormShowParameter().getCustomParam("id");
        DynamicObject researchTaskObj = null ;
        // A missing id leaves researchTaskObj null, so the method returns. A reportapprid of 0
        // means no report is linked and also returns.
        if(pkId != null){
            researchTaskObj = researchTaskDomainService.queryOne(Long.parseLong(pkId.toString()));
        }
        // 查看是否有报告信息
        if(Objects.isNull(researchTaskObj) || researchTaskObj.getLong("reportapprid") == 0){
            return;
        }

        // Only the id field is queried, to check that the linked bill still exists. If it is gone,
        // nothing is opened.
        DynamicObject reportApprDyn = reportApprService.queryOne("id", new QFilter("id", "=", researchTaskObj.getLong("reportapprid")));
        if(Objects.nonNull(reportApprDyn)){
            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setFormId("soebs_reportapprview");
            billShowParameter.setStatus(OperationStatus.VIEW);
            billShowParameter.setPkId(reportApprDyn.getPkValue());
            billShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            billShowParameter.getOpenStyle().setTargetKey("flex_def");
            billShowParameter.setCustomParam("researcherTaskId", this.getView().getFormShowParameter().getCustomParam("id"));
            if (Objects.nonNull(this.getView().getFormShowParameter().getCustomParam("hasRight"))) {
                billShowParameter.setHasRight(true);
            }
            this.getView().showForm(billShowParameter);
        }

    }
    private void showResearchPersonList() {

        // Opens the generic list form bos_list over soebs_researchertaskview and passes the task
        // id as "researcherTaskId".
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("soebs_researchertaskview");
        listShowParameter.setFormId("bos_list");

        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey("flex_def");
        listShowParameter.setCustomParam("researcherTaskId", this.getView().getFormShowParameter().getCustomParam("id"));
        this.getView().showForm(listShowParameter);
    }
}
