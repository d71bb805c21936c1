/*
 * Drives a dialog that ends cadre status for a batch of cadre files. On open it builds one entry
 * row per file passed in the cadreFileId parameter, prefilling end dates from the person's current
 * cadre relations and locking the cells that received one. The ok operation is blocked while any
 * still-cadre row lacks an end date. After ok succeeds the user confirms, the rows are packed into
 * a JSON map keyed by cadre file id, and that map is sent to the doquit operation on those files
 * before the dialog returns the result to its parent and closes. A label click, and a confirm on
 * the quit type, push the header quit type and reason onto the rows.
 */
package kd.sihc.soebs.formplugin.web.cadre.operate;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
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
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.common.constants.cadrefile.CadreFileQuitConstants;
import kd.sihc.soebs.common.util.PropUtils;

/**
 * 干部档案管理-干部退出插件
 */
public class CadreFileQuitPlugin extends HRDynamicFormBasePlugin implements CadreFileQuitConstants {
	/**
	 * Callback id of a confirm handled in confirmCallBack: Yes copies the header quit type onto
	 * every row, and Cancel writes back the quit type kept in the page cache.
	 */
	private static final String QUITTYPETALKCANCEL = "QuitTypeTalkCancel";

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);

		FormShowParameter showParameter = this.getView().getFormShowParameter();
		// Without a non-empty id array nothing is loaded and the entry stays empty.
		JSONArray idArr = (JSONArray) showParameter.getCustomParam("cadreFileId");
		if (CollectionUtils.isEmpty(idArr)) {
			return;
		}
		// 这里才用模型服务进行数据填充
		TableValueSetter tableValueSetter = new TableValueSetter();
		DynamicObject[] cadreFileDOArr = HRBaseServiceHelper.create("soebs_cadrefile")
				.loadDynamicObjectArray(idArr.toArray());
		// Person index ids link each file to its cadre relations; all relations are fetched in one
		// query below and matched to each file in memory.
		List<Long> pIdList = Arrays.stream(cadreFileDOArr).map(dy -> dy.getLong("person.personindexid"))
				.collect(Collectors.toList());
		// Only current-version relations are read, and the person index id is aliased as pid so
		// the in-memory match can read it with getLong("pid").
		DynamicObject[] invalidEmpCadreDOArr = HRBaseServiceHelper.create("hrpi_empcadre").queryOriginalArray(
				"enddate,employee,person.personindexid pid,createtime",
				new QFilter[] { new QFilter("person.personindexid", "in", pIdList),
						new QFilter("iscurrentversion", "=", '1') });
		for (DynamicObject cadreFileDO : cadreFileDOArr) {
			tableValueSetter.addField("cadrefile", cadreFileDO.get("id"));
			// 取与当前干部档案同一人员的任干部关系数据
			List<DynamicObject> currentPersonDOList = Arrays.stream(invalidEmpCadreDOArr).filter(
					invalidEmpCadreDO -> invalidEmpCadreDO.getLong("pid") == cadreFileDO.getLong("person.personindexid"))
					.collect(Collectors.toList());
			// An end date is prefilled only when none of the person's relations ends on the system
			// max date. In that case the end date comes from the most recently created relation.
			// Every file adds one end date (null when none is prefilled), so each stays on its row.
			// An enddate that fails to parse aborts the whole fill with a RuntimeException.
			Date endDate = null;
			if (!currentPersonDOList.stream().anyMatch(dynamicObject -> {
				try {
					Date date = HRDateTimeUtils.parseDate(dynamicObject.getString("enddate"));
					Date sysMaxDate = HRDateTimeUtils.getSysMaxDate();
					return HRDateTimeUtils.dayEquals(date, sysMaxDate);
				} catch (ParseException ex) {
					throw new RuntimeException(ex);
				}
			})) {
				// Example: a person has relations A and B, neither ending on the max date, and B
				// was created later, so the row gets B's end date.
				endDate = currentPersonDOList.stream().max(Comparator.comparing(dy -> dy.getDate("createtime")))
						.map(dy -> dy.getDate("enddate")).orElse(null);
			}
			tableValueSetter.addField("enddate", endDate);
		}
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		// Rows are created in the order the fields were added, one per cadre file, so each
		// cadrefile is paired with the end date added right after it.
		model.batchCreateNewEntryRow("entryentity", tableValueSetter);
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true)
				.getDynamicObjectCollection("entryentity");
		// Only cells left empty by afterCreateNewData stay editable, so the user cannot change a
		// prefilled end date.
		for (int index = 0; index < dynamicObjectCollection.size(); index++) {
			this.getView().setEnable(((DynamicObject) dynamicObjectCollection.get(index)).getDate("enddate") == null, index,
					new String[] { "enddate" });
		}
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate source = (FormOperate) args.getSource();
		String operateKey = source.getOperateKey();
		if (!HRStringUtils.equals(operateKey, "ok")) {
			return;
		}
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
		// Rows are scanned in order, and the scan stops at the first row whose employee is still a
		// cadre and has no end date, showing one tip and cancelling ok; rows of employees who are
		// no longer cadres may stay empty.
		for (DynamicObject dynamicObject : entryEntity) {
			if (CadreInfoConsumerHelper.isCadreOrNot(dynamicObject.getDynamicObject("cadrefile").getLong("employee.id"))
					&& dynamicObject.get("enddate") == null) {
				this.getView().showTipNotification(
						ResManager.loadKDString("请填写结束日期。", "CadreFileQuitPlugin_6", "sihc-soebs-formplugin"));
				args.setCancel(true);
				return;
			}
		}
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

		// The quit itself runs only after this confirm, in confirmCallBack under the btnok id; a
		// failed ok operation shows no confirm.
		this.getView().showConfirm(
				ResManager.loadKDString("干部退出后，已选在任干部档案将失效，确定继续操作？", "CadreFileQuitPlugin_0", "sihc-soebs-formplugin"),
				MessageBoxOptions.OKCancel, new ConfirmCallBackListener("btnok", this));
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		String callBackId = messageBoxClosedEvent.getCallBackId();
		MessageBoxResult result = messageBoxClosedEvent.getResult();
		if (HRStringUtils.equals(callBackId, "btnok")) {
			// Cancel closes the dialog without calling doquit.
			if (result == MessageBoxResult.Cancel) {
				this.getView().close();
			}
			if (result == MessageBoxResult.Yes) {
				DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
				// Keyed by cadre file id, so two rows for the same file leave only the later row's
				// values.
				Map<Long, Map<String, Object>> quitInfoMap = Maps.newHashMapWithExpectedSize(entryEntity.size());
				DynamicObject[] cadreFileDOArr = HRBaseServiceHelper.create("soebs_cadrefile")
						.loadDynamicObjectArray(entryEntity.stream().map(dy -> dy.getLong(PropUtils.getIdDot("cadrefile")))
								.toArray());
				OperateOption operateOption = OperateOption.create();
				for (DynamicObject dynamicObject : entryEntity) {
					Map<String, Object> oneCadreFileRowMap = Maps.newHashMapWithExpectedSize(3);
					oneCadreFileRowMap.put("enddate", dynamicObject.get("enddate"));
					// The quit type is sent as its id, and the reason as the raw row value.
					oneCadreFileRowMap.put("quittype", dynamicObject.get("detailquittype_id"));
					oneCadreFileRowMap.put("quitreason", dynamicObject.get("detailquitreason"));
					quitInfoMap.put(dynamicObject.getLong("cadrefile_id"), oneCadreFileRowMap);
				}
				String cadreFileInfoMapStr;
				try {
					cadreFileInfoMapStr = HRJSONUtils.toString(quitInfoMap);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
				// The doquit operation receives the row data only through these option variables,
				// not through the loaded files.
				operateOption.setVariableValue("quitInfoMap", cadreFileInfoMapStr);
				operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
				OperationResult operationResult = OperationServiceHelper.executeOperate("doquit", "soebs_cadrefile",
						cadreFileDOArr, operateOption);
				// The operation result, whether success or failure, goes back to the form that
				// opened this dialog.
				this.getView().returnDataToParent(operationResult);
				this.getView().close();
			}
		}
		if (QUITTYPETALKCANCEL.equals(callBackId)) {
			if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
				Object type = this.getModel().getDataEntity(true).get("quittype");
				DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true)
						.getDynamicObjectCollection("entryentity");

				// Overwrites the quit type of every row, including rows edited by hand.
				for (int i = 0; i < dynamicObjectCollection.size(); i++) {
					this.getModel().setValue("detailquittype", type, i);
				}
				this.getView().updateView("entryentity");
			}

			if (MessageBoxResult.Cancel.equals(messageBoxClosedEvent.getResult())) {
				// Puts the value cached under quittype back into the detail quit type field.
				String type = this.getPageCache().get("quittype");
				this.getModel().setValue("detailquittype", type);
			}
		}
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Registers the label so that click can copy the header values to the rows.
		this.addClickListeners(new String[] { "labelap" });
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		if (HRStringUtils.equals("labelap", source.getKey())) {
			Object reason = this.getModel().getDataEntity(true).get("quitreason");
			Object type = this.getModel().getDataEntity(true).get("quittype");
			DynamicObjectCollection dot = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");

			// Copies both header values to every row, replacing any per-row reasons and types.
			for (int i = 0; i < dot.size(); i++) {
				this.getModel().setValue("detailquitreason", reason, i);
				this.getModel().setValue("detailquittype", type, i);
			}
		}
	}
}
