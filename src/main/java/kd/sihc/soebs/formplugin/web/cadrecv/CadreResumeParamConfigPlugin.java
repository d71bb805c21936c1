/*
 * Drives the resume version parameter form. It opens an existing configuration in view mode,
 * switches between view and edit after save, modify and cancel, and shows the 1999 or 2015 version
 * text according to the radio value. Clicking either sample label opens a print style form in a
 * right-side drawer; before that it caches the ifendstatus switch and locks controls, and the
 * close callback unlocks them. beforeBindData reads the cached switch back when the form rebinds
 * in edit mode. The page cache key status, written after operations, decides which callback and
 * locking the drawer gets.
 */
package kd.sihc.soebs.formplugin.web.cadrecv;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FloatingDirection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.config.ResumeVersionParamConfigService;

/**
 * <p>
 * 业务规则：干部简历参数配置插件
 * </p>
 *
 */
public class CadreResumeParamConfigPlugin extends AbstractFormPlugin {
	/**
	 * Reads the ifendstatus value from one fixed system configuration record.
	 */
	private static HRBaseServiceHelper SYSTEMCONFIG_HELPER = new HRBaseServiceHelper("soecs_systemconfig");
	private static Long SYSTEM_CONFIG_ID = 1010L;
	private static String I_FEND_STATUS = "ifendstatus";

	@Override
	public void preOpenForm(PreOpenFormEventArgs evt) {
		super.preOpenForm(evt);
		BaseShowParameter billShowParameter = (BaseShowParameter) evt.getFormShowParameter();
		DynamicObject configDyn = ResumeVersionParamConfigService.getInstance().getConfigDyn();
		// 若配置过时直接查看
		if (Objects.nonNull(configDyn)) {
			billShowParameter.setPkId(configDyn.getPkValue());
			billShowParameter.setStatus(OperationStatus.VIEW);
			billShowParameter.setCaption(ResManager.loadKDString("干部履历版本配置", "ResumeVersionParamConfigPlugin_0",
					"sihc-soebs-formplugin", new Object[0]));
		}
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		OperationStatus status = this.getView().getFormShowParameter().getStatus();
		// In edit mode a cached "1" or "0" takes priority over the stored record, so a switch
		// changed before opening a drawer survives the rebind. Clearing the changed flag keeps
		// that restore from marking the form dirty.
		if (OperationStatus.EDIT.equals(status)) {
			String iFendStatus = this.getPageCache().get(I_FEND_STATUS);
			if (HRStringUtils.equals("1", iFendStatus)) {
				this.getView().getModel().setValue(I_FEND_STATUS, true);
				this.getView().getModel().setDataChanged(false);
				return;
			} else if (HRStringUtils.equals("0", iFendStatus)) {
				this.getView().getModel().setValue(I_FEND_STATUS, false);
				this.getView().getModel().setDataChanged(false);
				return;
			}
		}
		// Otherwise the value comes from the system configuration record. A missing record or a
		// value other than "1" or "0" leaves the field as bound, and a null value also returns
		// before the cache is cleared.
		DynamicObject dy = SYSTEMCONFIG_HELPER.queryOne(I_FEND_STATUS,SYSTEM_CONFIG_ID);
		if (dy != null) {
			String iFendStatus = dy.getString(I_FEND_STATUS);
			if (iFendStatus == null) {
				return;
			}
			if (HRStringUtils.equals("1", iFendStatus)) {
				this.getView().getModel().setValue(I_FEND_STATUS, true);
			} else if (HRStringUtils.equals("0", iFendStatus)) {
				this.getView().getModel().setValue(I_FEND_STATUS, false);
			}
		}
		// Because the cache is cleared here, a later rebind reads the stored record unless
		// openResumeStyle caches the switch again.
		this.getPageCache().remove(I_FEND_STATUS);
		this.getView().getModel().setDataChanged(false);
	}

	@Override
	public void afterBindData(EventObject e) {
		//设置版本框是否可见
		this.setVersionVisible();
		Label cadreInfoLab = this.getControl("cadreinfolab");
		cadreInfoLab.setText(ResManager.loadKDString(
				"开关开启，干部退出类型为“离职”的历任干部档案可维护“干部离职追踪”信息集。", "ResumeVersionParamConfigPlugin_1",
				"sihc-soebs-formplugin", new Object[0]));
	}

	@Override
	public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
		Label label = this.getControl("showtable1999");
		Label label1 = this.getControl("showtable2015");
		// Both labels report to click, which tells them apart by control key.
		label.addClickListener(this);
		label1.addClickListener(this);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		if (HRStringUtils.equals("showtable1999", source.getKey())) {
			openResumeStyle("soebs_cadresumeprintf1");
		} else if (HRStringUtils.equals("showtable2015", source.getKey())) {
			openResumeStyle("soebs_cadresumeprintf2");
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		BaseShowParameter formShowParameter = (BaseShowParameter) this.getView().getFormShowParameter();
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		// Only a successful save switches to view, while modify and cancel act whatever their
		// result. The status cache key they write decides how openResumeStyle locks the form.
		if ("save".equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
			this.getView().getPageCache().put("status", "view");
			this.getView().setVisible(true, new String[] { "bar_close" });
			this.getView().setVisible(false, new String[] { "btncancel" });
			formShowParameter.setStatus(OperationStatus.VIEW);
			this.getView().updateView();
		} else if ("modify".equals(operateKey)) {
			this.getView().getPageCache().put("status", "edit");
			formShowParameter.setStatus(OperationStatus.EDIT);
			this.getView().setVisible(Boolean.TRUE, new String[] { "btncancel" });
			this.getView().updateView();
		} else if ("cancel".equals(operateKey)) {
			this.getView().getPageCache().put("status", "view");
			this.getView().setStatus(OperationStatus.VIEW);
			this.getView().invokeOperation("refresh");
		}

	}

	private void openResumeStyle(String formId) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		parameter.getOpenStyle().setPlaceholder(false);
		parameter.getOpenStyle().setShowType(ShowType.PageDrawer);
		StyleCss styleCss = new StyleCss();
		styleCss.setWidth("750px");
		parameter.getOpenStyle().setInlineStyleCss(styleCss);
		parameter.getOpenStyle().setFloatingDirection(FloatingDirection.RightCenter);
		String pageStatus = this.getView().getPageCache().get("status");
		// An empty status means no operation has run yet and is treated as view mode. Only edit
		// mode also disables the two panels and hides save.
		if (HRStringUtils.isEmpty(pageStatus) || HRStringUtils.equals(pageStatus, "view")) {
			parameter.setCloseCallBack(new CloseCallBack(this, "exitstatus_view"));
			this.getView().setVisible(false, new String[] { "bar_modify" });
			this.getView().setStatus(OperationStatus.VIEW);

		} else {
			parameter.setCloseCallBack(new CloseCallBack(this, "exitstatus"));
			this.getView().setEnable(Boolean.FALSE, new String[] { "flexpanelap2", "flexpanelap6" });
			this.getView().setVisible(false, new String[] { "bar_save" });
		}
		this.getView().showForm(parameter);
		// In both modes the modify button and the trackempinfo control are locked here, and
		// closedCallBack re-enables them.
		this.getView().setVisible(false, new String[] { "bar_modify" });
		this.getView().setEnable(Boolean.FALSE, new String[] { "trackempinfo" });
		boolean iFendStatus = this.getView().getModel().getDataEntity().getBoolean(I_FEND_STATUS);
		// The switch is stored as "1" or "0" so that beforeBindData can restore it when updateView
		// rebinds in edit mode.
		this.getPageCache().put(I_FEND_STATUS, iFendStatus ? "1" : "0");
		this.getView().updateView();

	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		String actionId = closedCallBackEvent.getActionId();
		// Each action id undoes the locking done by the matching branch of openResumeStyle, and
		// the edit branch also puts the form back into edit status.
		if (actionId.equals("exitstatus")) {
			this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
			this.getView().setEnable(Boolean.TRUE, new String[] { "flexpanelap2", "flexpanelap6" });
			this.getView().setVisible(true, new String[] { "bar_save" });
			this.getView().setVisible(true, new String[] { "bar_modify" });
			this.getView().setEnable(Boolean.TRUE, new String[] { "trackempinfo" });
			this.getView().updateView();
		} else if (actionId.equals("exitstatus_view")) {
			this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
			this.getView().setVisible(true, new String[] { "bar_modify" });
			this.getView().setEnable(Boolean.TRUE, new String[] { "trackempinfo" });
			this.getView().updateView();
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		String propName = args.getProperty().getName();
		if ("radiogroupfield".equals(propName)) {
			setVersionVisible();
		}
	}

	private void setVersionVisible() {
		//设置版本框是否可见
		String radioGroupField = (String)this.getView().getModel().getDataEntity().get("radiogroupfield");
		// Values other than "0" and "1", null included, leave both version panels as they were.
		if ("0".equals(radioGroupField)) {
			this.getView().setVisible(false, new String[] { "textflex2015" });
			this.getView().setVisible(true, new String[] { "textflex1999" });
		}
		if ("1".equals(radioGroupField)) {
			this.getView().setVisible(false, new String[] { "textflex1999" });
			this.getView().setVisible(true, new String[] { "textflex2015" });
		}
	}
}
