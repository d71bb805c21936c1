/*
 * Stops selected backup cadre files from entering the pool when the dialog's confirm operation
 * runs, then closes the dialog. The file ids come from the dialog's "ids" parameter and are used
 * for the permission check and for the updates. Inside one transaction it sets the linked
 * researchers' survey status to "F", moves files in status "0" to "3" with the entered reason and
 * remark, and marks a plan "2" with today's end date once none of its files or tasks is still
 * open. Any exception rolls everything back and shows an error, and the dialog stays open. When
 * several files fail, their error messages are rewritten to start with each person's name.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.domain.bakcadre.ResearchPlanDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.domain.bakcadre.TobeIntoPoolFileDomainService;
import kd.sihc.soebs.business.form.SoeAbstractFormPlugin;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;
import kd.sihc.soebs.business.queryservice.ResearchTaskQueryService;
import kd.sihc.soebs.business.queryservice.ResearcherQueryService;
import kd.sihc.soebs.business.queryservice.TobeIntoPoolFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

/**
 * 后备下部档案-终止进库
 */
public class TobeStopIntoPoolPlugin extends SoeAbstractFormPlugin{
	private final TobeIntoPoolFileQueryService tobeIntoPoolFileQueryService = ServiceFactory.getService(TobeIntoPoolFileQueryService.class);
	private final TobeIntoPoolFileDomainService tobeIntoPoolFileDomainService = ServiceFactory.getService(TobeIntoPoolFileDomainService.class);
	private static ResearchTaskQueryService researchTaskQueryService = ServiceFactory.getService(ResearchTaskQueryService.class);
	private static ResearcherQueryService researcherQueryService = ServiceFactory.getService(ResearcherQueryService.class);
	private static ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);
	private static ResearchPlanDomainService researchPlanDomainService = ServiceFactory.getService(ResearchPlanDomainService.class);

	/**
	 * Operation key handed to the base class in preAfterDoOperation.
	 */
	private static final String KEY_CONFIRM = "confirm";

	private static final Log LOGGER = LogFactory.getLog(TobeStopIntoPoolPlugin.class);

	@Override
	public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
	    super.afterDoOperation(args);
	    FormOperate formOperate = (FormOperate)args.getSource();
	    String operateKey = formOperate.getOperateKey();
	    // Every update below runs under this handle: the catch marks it for rollback and finally
	    // closes it, so a failure part way leaves no partial changes.
	    TXHandle tx = TX.required();
	    try {
			if ("sihc_precheck".equals(operateKey)) {
				// 获取传入的下部档案id
				FormShowParameter parameter = this.getView().getFormShowParameter();
				Object ids = parameter.getCustomParam("ids");
				// The parameter holds JSON array text, and String.valueOf turns it into a string
				// so it can be parsed into Long ids.
				List<Long> idList = JSONArray.parseArray(String.valueOf(ids), Long.class);
				//获取终止原因和备注
				Object stopIntoReason = getView().getModel().getDataEntity(true).get("stopreason");
				Object stopIntoRemark = getView().getModel().getValue("remark");
				List<DynamicObject> files = tobeIntoPoolFileQueryService.queryAllPropertiesByIds(idList);
				//获取下部档案中人员id集合
				List<Long> researcherIds = files.stream().map(file -> file.getLong("researcherid")).collect(Collectors.toList());
				//获取人员信息
				DynamicObject[] researchers = researcherQueryService.queryResearchers(researcherIds);
				// Only researchers not already "F" are changed, but the whole array goes to
				// updateResearchers.
				Arrays.stream(researchers).filter(res -> !"F".equals(res.get("surverystatus"))).forEach(res -> res.set("surverystatus", "F"));
				//更新人员信息
				researcherDomainService.updateResearchers(Arrays.asList(researchers));

				// Only files in status "0" get status "3" and the reason and remark; the rest are
				// passed to updateFilesStatus unchanged.
				files.stream().filter(file->"0".equals(file.get("filestatus"))).forEach(file->{
					file.set("filestatus","3");
					file.set("stopintoreason",stopIntoReason);
					file.set("stopintoremark",stopIntoRemark);
				});
				//更新下部档案状态为不进行
				tobeIntoPoolFileDomainService.updateFilesStatus(files);
				//获取后备下部档案中有不进库档案的计划id
				List<Long> researchPlanIdList = files.stream().map(dy->dy.getLong("researchplan_id")).collect(Collectors.toList());
				// Both maps are keyed by plan id and give all files and all tasks of each plan,
				// not only the files chosen here.
				Map<Long,List<DynamicObject>> planPoolMap = tobeIntoPoolFileQueryService.queryTobePoolFilesByPlanIdList(researchPlanIdList);
				Map<Long,List<DynamicObject>> planTaskMap = researchTaskQueryService.queryTasksByPlanIdList(researchPlanIdList);
				List<DynamicObject> updatePlanObjList;
				Map<Long, DynamicObject> planObjMap;
				{
					// 批量查询测评计划信息
					DynamicObject[] planObjs = researchPlanDomainService.queryResearchPlanDetail(researchPlanIdList);
					// 设置计划的状态为已完成，并设置计划的完成日期
					// key planId
					planObjMap = Arrays.stream(planObjs).
							collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (first, second) -> first));
					updatePlanObjList = new ArrayList<>(planObjMap.size());
				}
				for(DynamicObject file:files){
					Long planId = file.getLong("researchplan_id");
					// A plan is finished when it has no file outside "1"/"3" and no task outside
					// "3"/"4". For example, files [1,3,3] and tasks [4,3] give 0 and 0, so the
					// plan becomes "2"; one more file still in "0" makes notStopTobe 1 and the
					// plan stays as it is.
					long notStopTobe = planPoolMap.get(planId).stream().filter(fileItem -> !"1".equals(fileItem.get("filestatus")) && !"3".equals(fileItem.get("filestatus"))).count();
					long taskCount = planTaskMap.get(planId).stream().filter(task->!"3".equals(task.get("taskstatus")) && !"4".equals(task.get("taskstatus"))).count();
					if(notStopTobe == 0L && taskCount == 0L){
						DynamicObject planObj = planObjMap.get(planId);
						planObj.set("filestatus","2");
						planObj.set("actualenddate",new Date());
						updatePlanObjList.add(planObj);
					}
				}
				//更新测评计划状态
				if(updatePlanObjList.size() > 0) {
					researchPlanDomainService.updatePlans(updatePlanObjList);
				}
			}
		}catch (Exception e){
	    	tx.markRollback();
	    	LOGGER.error("TobeStopIntoPoolPlugin afterDoOperation:", e);
	    	this.getView().showErrorNotification(ResManager.loadKDString("程序异常，请联系管理员。", "CadreFileListPlugin_4", "sihc-soebs-formplugin", new Object[0]));
	    	// Returning here skips the close below, so after a failure the dialog stays open with
	    	// the error shown.
	    	return;
		}finally {
	    	tx.close();
		}
	    // Also reached for operations other than sihc_precheck, so the view closes after those
	    // too.
	    this.getView().close();
	}

	/**
	 * For sihc_precheck, checks the "stopinto" permission on the parent list's bill form, for the
	 * ids passed in. The parent view must be an IListView, or the cast throws.
	 */
	@Override
	public void beforeCheckAuthor(BeforeCheckAuthorEventArgs eventArgs) {
		super.beforeCheckAuthor(eventArgs);
		// 如果是这个操作，我就搞清楚权限校验的是哪个实体的哪个权限，放入eventArgs对象中让平台获取
		if ("sihc_precheck".equals(eventArgs.getOption().getOperateKey())) {
			eventArgs.setOperationKey("stopinto");
			eventArgs.setEntityNumber(((IListView) getView().getParentView()).getBillFormId());
			//获取传入的下部档案id
			FormShowParameter parameter = this.getView().getFormShowParameter();
			Object ids = parameter.getCustomParam("ids");
			List<Long> idList = JSONArray.parseArray(String.valueOf(ids),Long.class);
			eventArgs.setIds(idList.toArray());
		}

	}
	@Override
	public void preAfterDoOperation(PreAfterDoOperationEventArgs preAfterDoOperationEventArgs) {
		super.preAfterDoOperation(preAfterDoOperationEventArgs);
		preAfterDoOperationEventArgs.setOperationKey(KEY_CONFIRM);
	}
	/**
	 * With a null result or exactly one bill, messages are left alone. Otherwise the primary key
	 * of each error or validation entry is collected and passed to the overload below. For
	 * example, 3 bills with 2 failures give 2 keys.
	 */
	@Override
	public void updateOperationResult(OperationResult operationResult, String operationKey) {
		super.updateOperationResult(operationResult, operationKey);
		if (null == operationResult || operationResult.getBillCount() == 1) {
			return;
		}

		List<Object> pkValueList = Lists.newArrayListWithCapacity(operationResult.getBillCount());

		Optional.ofNullable(operationResult.getAllErrorOrValidateInfo()).ifPresent(errorValidate -> {
			errorValidate.forEach(result -> {
				OperateInfo operateInfo = (OperateInfo) result;
				Object pkValue = operateInfo.getPkValue();
				pkValueList.add(pkValue);
			});
		});

		updateOperationResult(operationResult, pkValueList.toArray());
	}

	/**
	 * Each key is cast to Long, so every key must be a Long. Each error entry whose key matches a
	 * file found by queryByIds gets a message starting with that file's fullname; entries with no
	 * match keep their message.
	 */
	public void updateOperationResult(OperationResult operationResult, Object[] primaryKeyValue) {
		// 刷新提示消息
		List<Long> selectIdList = new ArrayList<>(primaryKeyValue.length);
		for (Object id : primaryKeyValue) {
			selectIdList.add((Long) id);
		}

		// The expected size of 8 is only a sizing hint, and the map grows as needed.
		Map<Object, String> certNumberMap = Maps.newHashMapWithExpectedSize(8);
		// 查下部档案信息
		DynamicObject[] certificateObjList = tobeIntoPoolFileQueryService.queryByIds(selectIdList);
		for (DynamicObject certificateObj : certificateObjList) {
			certNumberMap.put(certificateObj.getLong("id"), certificateObj.getString("fullname"));
		}

		Optional.ofNullable(operationResult.getAllErrorOrValidateInfo()).ifPresent(errorValidate -> {
			errorValidate.forEach(result -> {
				OperateInfo operateInfo = (OperateInfo) result;
				Object pkValue = operateInfo.getPkValue();
				String name = certNumberMap.get(pkValue);
				if (name != null) {
					operateInfo.setMessage(name +"：该人员已生成过后备干部档案信息，无法终止。");
				}
			});
		});
	}
}
