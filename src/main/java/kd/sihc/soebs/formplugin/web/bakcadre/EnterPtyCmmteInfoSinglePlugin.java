/*
 * Drives a dialog, opened from a list, for entering party committee meeting details on reserve
 * cadre records whose ids arrive as a comma-separated "param_id" custom parameter. When the data
 * is created, the form is filled from the queried records. When exactly one id is passed, the
 * attachment panel is bound to that record's stored "partyattachment" files. Before an operation
 * it checks permission and rejects a meeting time earlier than the employee's start date. After a
 * successful operation it updates only records whose file status is not a handled status, then
 * refreshes the parent list, and uploads the panel's files only if some record was updated.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.utils.CommonUtil;
import kd.sihc.soebs.business.application.service.bakcadre.TobeIntoPoolFileApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreHRPIService;
import kd.sihc.soebs.business.queryservice.TobeIntoPoolFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description 输入党委信息（单）
 */
public class EnterPtyCmmteInfoSinglePlugin extends AbstractFormPlugin implements UploadListener {
    /**
     * Loads records by id for the create, pre-operation and save steps.
     */
    private final TobeIntoPoolFileQueryService tobeIntoPoolFileQueryService =
            ServiceFactory.getService(TobeIntoPoolFileQueryService.class);

    private static HRBaseServiceHelper BAKCADREFILE_HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");
    /**
     * Codes "1", "2" and "3" are mapped to localized status labels; a record whose filestatus is a
     * key here counts as already handled and is skipped when saving.
     */
    private static Map<String, String> MAP_HANDLE_MAP = Maps.newHashMapWithExpectedSize(0);

    static {

        MAP_HANDLE_MAP.put("1", ResManager.loadKDString("已生成", "EnterPtyCmmteInfoMulitPlugin_5", "sihc-soebs-formplugin", new Object[0]));
        MAP_HANDLE_MAP.put("2", ResManager.loadKDString("待生效", "EnterPtyCmmteInfoMulitPlugin_6", "sihc-soebs-formplugin", new Object[0]));
        MAP_HANDLE_MAP.put("3", ResManager.loadKDString("已终止", "EnterPtyCmmteInfoMulitPlugin_7", "sihc-soebs-formplugin", new Object[0]));

    }



    @Override
    public void registerListener(EventObject e) {
        // Registering this plugin as the panel's upload listener is what routes removals in
        // "attachmentpanelap" to afterRemove.
        super.registerListener(e);
        // 注册单据上传控件事件
        AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl("attachmentpanelap");
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        List<Long> ids = getLongs(showParameter);
        // Stored attachments are bound only for a single id; with several ids the panel starts
        // empty.
        if (ids.size() == 1) {
            Long id = ids.get(0);
            AttachmentPanel attachmentPanel = (AttachmentPanel) this.getControl("attachmentpanelap");
            List<Map<String, Object>> attachmentDatas = AttachmentServiceHelper.getAttachments("soebs_intopoolperson", id, "partyattachment", true);
            attachmentPanel.bindData(attachmentDatas);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        DynamicObject[] tobeIntoPoolDOArr = getTobeIntoPoolDOArr();
        if (tobeIntoPoolDOArr == null) {
            return;
        }
        // Every record writes the same header fields, so with several ids the last record's values
        // and id remain. The "id" set here is what beforeDoOperation and checkAndSavePtyCmmte read
        // back.
        for (DynamicObject tobeIntoPoolDO : tobeIntoPoolDOArr) {
            this.getModel().setValue("meetconclusion", tobeIntoPoolDO.getString("meetconclusion"));
            this.getModel().setValue("meetlocation", tobeIntoPoolDO.getString("meetlocation"));
            this.getModel().setValue("meetsubject", tobeIntoPoolDO.getString("meetsubject"));
            this.getModel().setValue("meettime", tobeIntoPoolDO.getDate("meettime"));
            this.getModel().setValue("partyillustrate", tobeIntoPoolDO.getString("partyillustrate"));
            this.getModel().setValue("id", tobeIntoPoolDO.getLong("id"));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 权限点
        permShowClickError(this.getView(), "4715a0df000000ac", args, "0");
        // 党委信息
        DynamicObject ptyCmmte  = this.getView().getModel().getDataEntity(true);
        List<Long> ids = new ArrayList<>(1);
        ids.add(ptyCmmte.getLong("id"));
        DynamicObject[] dynamicObjects = tobeIntoPoolFileQueryService.queryByIds(ids);
        // For each loaded record, the employee's start date is fetched and compared with the
        // form's meeting time; a meeting time one day before the start date shows the tip and
        // cancels, and a null on either side skips the check.
        for(DynamicObject object : dynamicObjects){
            long employeeId = object.getLong("employee.id");
            Map<String, Object> employee = BakCadreHRPIService.getEmployee(employeeId);
            Date meetTime = (Date) this.getView().getModel().getValue("meettime");
            Date startDate = (Date) employee.get("startdate");
            if (startDate != null && meetTime != null && meetTime.before(startDate)) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("后备干部档案生效日期应晚于人员的入职日期。", "EnterPtyCmmteInfoSinglePlugin_3", "sihc-soebs-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        AbstractOperate abstractOperate = (AbstractOperate) afterDoOperationEventArgs.getSource();
        // Nothing is saved or uploaded when the operation failed or returned no result.
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }
        // Status update first, then attachments, only when a record passed the status check.
        if (checkAndSavePtyCmmte(abstractOperate)) {
            uploadAttachments();
        }
    }
    /**
     * 操作按钮是否有权限--show错误不朝上抛出,用于弹出form窗时的校验
     * @param permItemId 权限点id
     * @param evt before事件参数
     * @return true或者false
     */
    private boolean permShowClickError(IFormView view, String permItemId, BeforeDoOperationEventArgs evt, String currentPage) {
        // The parent view is cast to a list to get its bill form id, and permission is checked
        // against that entity; an empty id returns false without cancelling.
        String entityName = IListView.class.cast(getView().getParentView()).getBillFormId();
        if(HRStringUtils.isEmpty(entityName)) {
            return false;
        }
        if (Objects.nonNull(view.getParentView())) {
            // A parent opened with cancelDataRight set means the user's data rights changed, so
            // the operation is cancelled with a confirm box before any permission lookup.
            boolean cancelDataRight = view.getParentView().getFormShowParameter().isCancelDataRight();
            if(cancelDataRight){
                evt.setCancel(true);
                view.showConfirm(ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。",
                        "EnterPtyCmmteInfoSinglePlugin_2", "sihc-soebs-formplugin", new Object[0]), MessageBoxOptions.None);
                return false;
            }
        }
        String appId = view.getFormShowParameter().getAppId();
        //校验操作权限
        boolean result = CommonUtil.hasPerm(entityName, permItemId, appId);
        // Without the permission the operation is cancelled and the standard no-permission message
        // is shown.
        if(!result){
            evt.setCancel(true);
            view.showErrorNotification(HRBaseUtils.getNoPermMsg());
            return false;
        }
        return true;
    }

    /**
     * Reloads the record by the model's id and keeps those whose filestatus is not in
     * MAP_HANDLE_MAP. For example, status "1" is dropped and any other code is kept. If none is
     * kept, a tip built from the first record's status is shown on the parent; otherwise a success
     * notice is shown and the kept records are updated from the current form entity. The parent
     * refreshes in both cases, and the return value tells afterDoOperation whether to upload
     * attachments.
     */
    private boolean checkAndSavePtyCmmte(AbstractOperate abstractOperate) {
        DynamicObject ptyCmmte = this.getView().getModel().getDataEntity(true);
        List<Long> ids = new ArrayList<>(1);
        ids.add(ptyCmmte.getLong("id"));
        DynamicObject[] dynamicObjects = tobeIntoPoolFileQueryService.queryByIds(ids);
        // 如果保存的时候，发现有不是待生成的数据，返回错误，不保存
        List<DynamicObject> successIdList = Arrays.stream(dynamicObjects).filter(tobeIntoPool -> {
            String fileStatus = tobeIntoPool.getString("filestatus");
            // 已生成、待生效、已终止
            if (MAP_HANDLE_MAP.containsKey(fileStatus)) {
                return false;
            }else{
                return true;
            }
        }).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(successIdList)) {
            String filestatus = dynamicObjects[0].getString("filestatus");
            String titleMessage = getErrorMsg(filestatus);
            this.getView().getParentView().showTipNotification(titleMessage);
        } else {
            String titleMessage = getSuccessMsg();
            this.getView().getParentView().showSuccessNotification(titleMessage);
            TobeIntoPoolFileApplicationService.getInstance().updatePtyCmmteInfoSingle(successIdList, ptyCmmte);
        }
        // 重新刷新视图
        this.getView().getParentView().invokeOperation("refresh");
        // The refresh and notice were queued on the parent view, so they are sent to the client
        // with this dialog's response.
        this.getView().sendFormAction(this.getView().getParentView());
        return !CollectionUtils.isEmpty(successIdList);
    }


    @Override
    public void afterRemove(UploadEvent evt) {
        // Removal is applied at once to the stored record, but only when a single id was passed
        // and the first removed entry carries a "uid"; otherwise nothing is deleted.
        UploadListener.super.afterRemove(evt);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        List<Long> ids = getLongs(showParameter);
        if (ids.size() == 1) {
            Long id = ids.get(0);
            Object[] urls = evt.getUrls();
            if (((LinkedHashMap) urls[0]).containsKey("uid")) {
                Object uid = ((LinkedHashMap) urls[0]).get("uid");
                AttachmentServiceHelper.remove("soebs_intopoolperson", id, uid);
            }
        }
    }

    private DynamicObject[] getTobeIntoPoolDOArr() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        List<Long> ids = getLongs(showParameter);
        // No ids yields an empty array, so afterCreateNewData's loop does nothing.
        if (CollectionUtils.isEmpty(ids)) {
            return new DynamicObject[0];
        }
        return tobeIntoPoolFileQueryService.queryByIds(ids);
    }

    private List<Long> getLongs(FormShowParameter showParameter) {
        // Splits the parameter on commas, so "101,102" gives [101, 102]; a non-numeric piece
        // throws NumberFormatException.
        String idsStr = (String) showParameter.getCustomParam("param_id");
        return Arrays.stream(idsStr.split(",")).map(Long::valueOf).collect(Collectors.toList());
    }

    private void uploadAttachments() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        List<Long> ids = getLongs(showParameter);
        // Files are stored against the first id only.
        if (ids.isEmpty()) {
            return;
        }
        Long id = ids.get(0);
        // 保存单据上传信息
        AttachmentPanel attachmentPanel = (AttachmentPanel) this.getControl("attachmentpanelap");
        List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
        // Each temporary upload URL is saved to the file service and replaced with the returned
        // path before upload, so the record is bound to stored files rather than temporary ones.
        for (Map<String, Object> attachmentDatum : attachmentData) {
            String filePath = AttachmentServiceHelper.saveTempToFileService(attachmentDatum.get("url").toString(), "soebs", "soebs_intopoolperson", id, attachmentDatum.get("name").toString());
            attachmentDatum.put("url", filePath);
        }
        AttachmentServiceHelper.upload("soebs_intopoolperson", id, "partyattachment", attachmentData);
    }

    /**
     * Formats the localized message with the status label that MAP_HANDLE_MAP holds for
     * fileStatus.
     */
    public static String getErrorMsg(String fileStatus) {
        return String.format(ResManager.loadKDString("仅支持对后备干部档案状态为“待生成”的数据进行操作。","EnterPtyCmmteInfoMulitPlugin_1",
                "sihc-soebs-formplugin", new Object[0]), MAP_HANDLE_MAP.get(fileStatus));
    }
    public static String getSuccessMsg() {
        return ResManager.loadKDString("操作成功。", "EnterPtyCmmteInfoSinglePlugin_1",
                "sihc-soebs-formplugin", new Object[0]);
    }
}
