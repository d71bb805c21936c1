/*
 * Drives a dialog that hands selected cadre files over to another managing organization. On open
 * it adds one entry row for each passed cadre file id whose businessstatus is 1, prefilled with
 * that file's current managing organization. The organization picker is limited to the ids
 * returned by ManageOrgService. After the ok operation succeeds the user confirms, and the rows'
 * chosen organizations are re-keyed by person index id, serialized to JSON and passed with the app
 * id to the dotransmit operation on the rows' cadre files. The result of that operation goes back
 * to the parent before the dialog closes.
 */
package kd.sihc.soebs.formplugin.web.cadre.operate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.domain.manageorg.ManageOrgService;
import kd.sihc.soebs.common.constants.cadrefile.CadreFileTransmitConstants;
import kd.sihc.soebs.common.util.PropUtils;

/**
 * 干部档案管理-档案转交插件
 */
public class CadreFileTransmitPlugin extends HRDynamicFormBasePlugin
		implements CadreFileTransmitConstants, BeforeF7SelectListener {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit manageOrg = this.getControl("manageorg");
		// Turns off batch fill for this F7 and registers this plugin so beforeF7Select can filter
		// the selectable organizations.
		manageOrg.setF7BatchFill(false);
		manageOrg.addBeforeF7SelectListener(this);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);

		FormShowParameter showParameter = this.getView().getFormShowParameter();
		JSONArray idArr = (JSONArray) showParameter.getCustomParam("cadreFileId");
		if (CollectionUtils.isEmpty(idArr)) {
			return;
		}
		// 这里才用模型服务进行数据填充
		TableValueSetter tableValueSetter = new TableValueSetter();
		String selectProperties = String.join(",", "cadrefile", "manageorg");
		// Ids whose file is not in businessstatus 1 are skipped, so the entry may have fewer rows
		// than ids passed.
		DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadrefile").query(selectProperties,
				new QFilter[] { new QFilter("id", "in", idArr.toJavaList(Object.class)),
						new QFilter("businessstatus", "=", "1") });
		for (DynamicObject dy : dynamicObjects) {
			// manageorg is stored as its id, read through PropUtils.getIdDot.
			tableValueSetter.addField("cadrefile", dy.get("id"))
					.addField("manageorg", dy.get(PropUtils.getIdDot("manageorg")));
		}
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		model.batchCreateNewEntryRow("entryentity", tableValueSetter);
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		if (!HRStringUtils.equals(operateKey, "ok")) {
			return;
		}
		OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
		if (!operationResult.isSuccess()) {
			return;
		}
		this.getView().showConfirm(
				ResManager.loadKDString("档案转交后，已选在任干部档案将不再由你管理，确定继续操作？", "CadreFileTransmitPlugin_0",
						"sihc-soebs-formplugin"),
				MessageBoxOptions.OKCancel, new ConfirmCallBackListener("okConfirm", this));
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		MessageBoxResult result = messageBoxClosedEvent.getResult();
		if (HRStringUtils.equals(callBackId, "okConfirm")) {
			// After Cancel the method still reaches the mapping query below, but only a Yes result
			// runs the transmit.
			if (result == MessageBoxResult.Cancel) {
				this.getView().close();
			}
			JSONArray idArr = (JSONArray) this.getView().getFormShowParameter().getCustomParam("cadreFileId");
			if (CollectionUtils.isEmpty(idArr)) {
				return;
			}
			// Maps each cadre file id to its person index id, using the ids from the show
			// parameter rather than the rows.
			Map<Long, Long> cadreFile2PidMapping = getCadreFile2PidMapping(idArr.toJavaList(Object.class));
			if (result == MessageBoxResult.Yes) {
				DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
				// When two rows belong to the same person, the first row's organization wins: if
				// rows for one person choose X and then Y, X is sent.
				Map<Long, Long> newManageOrgMap = entryEntity.stream().collect(Collectors.toMap(
						dy -> cadreFile2PidMapping.get(dy.getLong(PropUtils.getIdDot("cadrefile"))),
						dy -> dy.getLong(PropUtils.getIdDot("manageorg")), (v1, v2) -> v1));
				OperateOption option = OperateOption.create();
				// 以人员ID为键传递新的管理组织
				option.setVariableValue("newManageOrg", JSON.toJSONString(newManageOrgMap));
				option.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
				// The operation targets cadre file ids taken from the rows, while the new
				// organizations travel keyed by person.
				OperationResult operationResult = OperationServiceHelper.executeOperate("dotransmit",
						"soebs_cadrefile", entryEntity.stream()
								.map(dy -> dy.getLong(PropUtils.getIdDot("cadrefile"))).toArray(),
						option);
				this.getView().returnDataToParent(operationResult);
				this.getView().close();
			}
		}
	}

	/**
	 * Returns a map from cadre file id to person index id for files in businessstatus 1; ids of
	 * other files are absent from the map, and a duplicate id keeps its first value.
	 */
	private Map<Long, Long> getCadreFile2PidMapping(List<Object> cadreFileIdList) {
		DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadrefile").queryOriginalArray(
				String.join(",", "person.personindexid", "id"),
				new QFilter[] { new QFilter("id", "in", cadreFileIdList),
						new QFilter("businessstatus", "=", "1") });
		return Arrays.stream(dynamicObjects).collect(Collectors.toMap(dy -> dy.getLong("id"),
				dy -> dy.getLong("person.personindexid"), (v1, v2) -> v1));
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String name = evt.getProperty().getName();

		// Only the manageorg picker is changed: its list is limited to the ids returned by
		// getManageOrgByRef, and other properties are left as they are.
		if (HRStringUtils.equals(name, "manageorg")) {
			FormShowParameter showParameter = evt.getFormShowParameter();
			showParameter.setCustomParam("struct_project_is_to_all_areas", "true");
			ListShowParameter listShowParameter = (ListShowParameter) showParameter;
			ListFilterParameter listFilterParameter = new ListFilterParameter();
			listFilterParameter.setQFilters(Collections.singletonList(
					new QFilter("id", "in", ManageOrgService.getInstance().getManageOrgByRef())));
			listShowParameter.setListFilterParameter(listFilterParameter);
		}
	}

}
