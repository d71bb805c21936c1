/*
 * Drives a research plan detail page made of the cards flexactive0 to flexactive3 and the
 * container flex_def. The plan id comes from the custom parameter "id". beforeBindData loads the
 * plan and fills the name, the research-type text, the date range and the status, and hides card 3
 * when the move-pool switch is off. afterBindData loads the plan again and opens card 1 for status
 * "1", otherwise card 0. A click on a card goes through clickActiveOrder, which resets flex_def to
 * a no-data form, restyles the cards and then opens the form that belongs to the chosen card.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchplan;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreComUtils;
import kd.sihc.soebs.business.domain.config.BakParamConfigService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * @Description 调研方案form缺省界面控件插件
 **/
public class BakResearchPlanformPlugin extends AbstractFormPlugin {

	private static final Log logger = LogFactory.getLog(BakResearchPlanformPlugin.class);

	/**
	 * This static helper for soebs_researchplan is shared by every instance and is used only to
	 * load the plan by id.
	 */
	private static final HRBaseServiceHelper researchplan = new HRBaseServiceHelper("soebs_researchplan");

	/**
	 * The move-pool switch is read both when binding, to hide card 3, and when card 3 is opened.
	 */
	private final BakParamConfigService bakParamConfigService = ServiceFactory.getService(BakParamConfigService.class);

	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);
		addClickListeners("flexactive0", "flexactive1", "flexactive2", "flexactive3");
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);

		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		// The save notice appears only when savePlanStatus is present and is Boolean.TRUE; if the
		// parameter is absent or false, nothing is shown.
		if(null != formShowParameter.getCustomParam("savePlanStatus") && Boolean.TRUE == formShowParameter.getCustomParam("savePlanStatus")){
			this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。","BakResearchPlanformPlugin_0", "sihc-soebs-formplugin", new Object[0]));
		}

		// 方案名称
		Long planId = (Long) this.getView().getFormShowParameter().getCustomParam("id");
		// The plan is loaded with the id taken from the form's "id" custom parameter.
		DynamicObject researchPlanDyn = researchplan.loadSingle(planId);
		this.getModel().setValue("name",researchPlanDyn.getString("name"));

		// The three research flags become one text value through the same helper the plan view
		// form uses.
		this.getModel().setValue("researchtype",BakCadreComUtils.transResearchType(researchPlanDyn.getBoolean("researchmeet"), researchPlanDyn.getBoolean("researchtalk"),
			researchPlanDyn.getBoolean("personfilereview")));

		this.formatResearchtime(researchPlanDyn);

		this.getModel().setValue("filestatus",researchPlanDyn.getString("filestatus"));

		// When getMovePoolStatus returns false, both card 3 and labelline21 are hidden.
		this.getView().setVisible(bakParamConfigService.getMovePoolStatus(),"flexactive3","labelline21");
	}

	/**
	 * Reads the start and end field keys from the date range control itself, so the plan's dates
	 * land in whatever fields that control is bound to.
	 */
	private void formatResearchtime(DynamicObject researchPlanDyn){
		DateRangeEdit headFieldEdit = getView().getControl("researchtime");
		// 引用了表中的起止时间字段
		String key_headdatestart = headFieldEdit.getStartDateFieldKey();
		String key_headdateend = headFieldEdit.getEndDateFieldKey();
		// 显示起止时间的值
		this.getModel().setValue(key_headdatestart,researchPlanDyn.getDate("restartdate"));
		this.getModel().setValue(key_headdateend,researchPlanDyn.get("reenddate"));
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		Long planId = (Long) this.getView().getFormShowParameter().getCustomParam("id");
		DynamicObject researchPlanDyn = researchplan.loadSingle(planId);
		// For example, status "1" opens the task list on card 1, while "0", "2" or any other value
		// opens the plan view on card 0.
		clickActiveOrder(HRStringUtils.equals("1",researchPlanDyn.getString("filestatus"))?1:0);
	}


	@Override
	public void onGetControl(OnGetControlArgs e) {
		super.onGetControl(e);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		if(key.contains("flexactive")){
			// The index is the last character of the key, so "flexactive2" gives 2; this works
			// only for single-digit suffixes.
			int index = Integer.parseInt(key.substring(key.length()-1));
			clickActiveOrder(index);
		}
	}

	private void clickActiveOrder(int order){
		// The no-data form fills flex_def first, so an order with no matching case still leaves
		// the container reset rather than showing the previous card's form.
		showNoDataPage();
		Map<String, Object> selectedStyle = new HashMap<>(3);
		Map<String, Object> style = new HashMap<>(3);
		String activeSelectStyle = "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtcbiAgICAgIGJhY2tncm91bmQ6IHZhcigtLXRoZW1lLWNvbG9yLWxldmVsMSk7XG4gICAgICBjb2xvcjogdmFyKC0tdGhlbWUtY29sb3IpO1xufVxuJCBbaWRePVwibGFiY2lyY2xlXCJde1xuICAgICAgYmFja2dyb3VuZDogJ3RoZW1lQ29sb3InICFpbXBvcnRhbnQ7XG4gICAgICBoZWlnaHQ6MTRweCAhaW1wb3J0YW50O1xuICAgICAgd2lkdGg6MTRweCAhaW1wb3J0YW50O1xufSJ9";
		selectedStyle.put("cstyles", activeSelectStyle);
		String activeStyle = "eyJ0eXBlIjowLCJjb250ZW50IjoiJDpob3ZlcntcbiAgICAgYmFja2dyb3VuZDogdmFyKC0tdGhlbWUtY29sb3ItbGV2ZWwxKTtcbiAgICAgY29sb3I6IHZhcigtLXRoZW1lLWNvbG9yKTtcbn0ifQ==";
		style.put("cstyles", activeStyle);
		// Cards 0 to 7 all get the unselected style, and the next line then gives the chosen card
		// the selected style.
		for(int index = 0;index<8;index++){
			this.getView().updateControlMetadata("flexactive"+index,style);
		}
		this.getView().updateControlMetadata("flexactive"+order,selectedStyle);

		// 0 opens the plan view, 1 the task list, 2 the researcher list and 3 the to-be-pooled
		// list; any other order keeps the no-data form.
		switch (order){
			case 0:
				showResearchPlan();

				break;
			case 1:
				showResearchTaskList();
				break;
			case 2:
				showResearchPersonList();
				break;
			case 3:
				showIntoPoolPersonList();
				break;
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

	/**
	 * Opens soebs_researchplanview in view status inside flex_def, with the current plan id as its
	 * primary key.
	 */
	private void showResearchPlan() {
		BaseShowParameter baseShowParameter = new BaseShowParameter();
		baseShowParameter.setFormId("soebs_researchplanview");
		baseShowParameter.setStatus(OperationStatus.VIEW);
		baseShowParameter.setPkId(this.getView().getFormShowParameter().getCustomParam("id"));
		baseShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
		baseShowParameter.getOpenStyle().setTargetKey("flex_def");
		this.getView().showForm(baseShowParameter);
	}

	/**
	 * 显示调研任务清单
	 */
	private void showResearchTaskList() {
		// Each list passes the plan id to the opened list as the custom parameter
		// researcherPlanId.
		ListShowParameter listShowParameter = new ListShowParameter();
		listShowParameter.setBillFormId("soebs_researchtask_plan");
		listShowParameter.setFormId("bos_list");
		listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
		listShowParameter.getOpenStyle().setTargetKey("flex_def");
		listShowParameter.setCustomParam("researcherPlanId",this.getView().getFormShowParameter().getCustomParam("id"));
		this.getView().showForm(listShowParameter);
	}

	private void showResearchPersonList() {
		ListShowParameter listShowParameter = new ListShowParameter();
		listShowParameter.setBillFormId("soebs_researcherview");
		listShowParameter.setFormId("bos_list");
		listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
		listShowParameter.getOpenStyle().setTargetKey("flex_def");
		listShowParameter.setCustomParam("researcherPlanId",this.getView().getFormShowParameter().getCustomParam("id"));
		this.getView().showForm(listShowParameter);
	}

	private void showIntoPoolPersonList() {
		// The switch is checked again here, so a click on card 3 while the switch is off shows a
		// message instead of the list.
		if(bakParamConfigService.getMovePoolStatus()) {
			ListShowParameter listShowParameter = new ListShowParameter();
			listShowParameter.setBillFormId("soebs_intopoolperson_plan");
			listShowParameter.setFormId("bos_list");
			listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
			listShowParameter.getOpenStyle().setTargetKey("flex_def");
			listShowParameter.setCustomParam("researcherPlanId",this.getView().getFormShowParameter().getCustomParam("id"));
			this.getView().showForm(listShowParameter);
		}
		else{
			// The OK-only confirm box sends its callback to this plugin under the id "btnok".
			this.getView().showConfirm(ResManager.loadKDString("未开启手动入池参数设置，无法查看待入池人员数据，请前往后备干部配置-后备呈报参数配置下，开启后备干部手动入池。","TobeIntoPoolListPlugin_10",
								"sihc-soebs-formplugin", new Object[0]), MessageBoxOptions.OK,new ConfirmCallBackListener("btnok", this));
		}
	}
}
