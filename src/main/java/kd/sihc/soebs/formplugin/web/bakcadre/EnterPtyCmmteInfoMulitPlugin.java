/*
 * Lets a user record one party committee meeting result against several records picked in a parent
 * list, whose ids arrive as the comma-separated custom parameter "param_id". When the form opens,
 * those records are loaded and one entry row is filled per record. Changing "meetconclusion"
 * copies the conclusion into every row. Before an operation, permission on the parent list's
 * entity is checked. After a successful operation, checkAndSavePtyCmmte drops rows that fail the
 * status or date checks, reports them to the parent view and saves the rest, then
 * uploadAttachments stores the panel's attachments against each record still in the entry.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.google.common.collect.Maps;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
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
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.utils.CommonUtil;
import kd.sihc.soebs.business.application.service.bakcadre.TobeIntoPoolFileApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreHRPIService;
import kd.sihc.soebs.business.queryservice.TobeIntoPoolFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.GenerateFormShowParamUtils;
import kd.sihc.soebs.common.util.PropUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @description :记录党委信息通用表单插件
 */
public class EnterPtyCmmteInfoMulitPlugin extends AbstractFormPlugin implements UploadListener {

    /**
     * Shared by the initial load and the post-save check; both look records up by the ids taken
     * from "param_id" or from the entry rows.
     */
    private final TobeIntoPoolFileQueryService tobeIntoPoolFileQueryService = ServiceFactory.getService(TobeIntoPoolFileQueryService.class);

    /**
     * Maps file status codes "1", "2" and "3" to localized labels that getErrorMsg looks up; "0"
     * has no entry because it is the only status checkAndSavePtyCmmte accepts.
     */
    private static Map<String, String> MAP_HANDLE_MAP = Maps.newHashMapWithExpectedSize(0);

    static {
        MAP_HANDLE_MAP.put("1", ResManager.loadKDString("已生成", "EnterPtyCmmteInfoMulitPlugin_5", "sihc-soebs-formplugin", new Object[0]));
        MAP_HANDLE_MAP.put("2", ResManager.loadKDString("待生效", "EnterPtyCmmteInfoMulitPlugin_6", "sihc-soebs-formplugin", new Object[0]));
        MAP_HANDLE_MAP.put("3", ResManager.loadKDString("已终止", "EnterPtyCmmteInfoMulitPlugin_7", "sihc-soebs-formplugin", new Object[0]));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // When no ids are passed, an empty array comes back and the batch call below creates no
        // rows; the null check only guards the query result.
        DynamicObject[] tobeIntoPoolDOArr = getTobeIntoPoolDOArr();
        if (tobeIntoPoolDOArr == null) {
            return;
        }
        // One setter collects a row per record, in the order the query returns them.
        TableValueSetter tobeIntoTVS = new TableValueSetter();
        for (DynamicObject tobeIntoPoolDO : tobeIntoPoolDOArr) {
            // The row keeps the record's "id" so that later steps (checkAndSavePtyCmmte,
            // uploadAttachments) can map each row back to its record; "results" starts from the
            // record's own meeting conclusion.
            tobeIntoTVS.addField("fullname", tobeIntoPoolDO.getString("fullname"))
                    .addField("fullnumber", tobeIntoPoolDO.getString("fullnumber"))
                    .addField("company", tobeIntoPoolDO.getLong(PropUtils.getIdDot("company")))
                    .addField("adminorg", tobeIntoPoolDO.getLong(PropUtils.getIdDot("adminorg")))
                    .addField("reportorg", tobeIntoPoolDO.getLong(PropUtils.getIdDot("reportorg")))
                    .addField("results", tobeIntoPoolDO.getString("meetconclusion"))
                    .addField("id", tobeIntoPoolDO.getLong("id"));
        }
        // The cast is needed because batchCreateNewEntryRow is declared on AbstractFormDataModel,
        // not on the model interface.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.batchCreateNewEntryRow("entryentity", tobeIntoTVS);
    }


    /**
     * 当“附件上传”发生移除时
     * @param evt 上传文件信息记录对象
     */
    @Override
    public void afterRemove(UploadEvent evt) {
        UploadListener.super.afterRemove(evt);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The removal is only mirrored into storage when the form was opened for exactly one
        // record; with several ids nothing is deleted from any record.
        List<Long> ids = getLongs(showParameter);
        if (ids.size() == 1) {
            Long id = ids.get(0);
            Object[] urls = evt.getUrls();
            // Only the first removed URL entry is inspected; without a "uid" key there is nothing
            // to match a stored attachment, so the method stops.
            if (!((LinkedHashMap)urls[0]).containsKey("uid")){
                return;
            }
            Object uid = ((LinkedHashMap)urls[0]).get("uid");
            // The uid identifies the stored attachment under entity "soebs_intopoolperson" for
            // that single record id.
            AttachmentServiceHelper.remove("soebs_intopoolperson", id, uid);

        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        DynamicObjectCollection tEntryEntity = getModel().getEntryEntity("entryentity");
        // Broadcasts the header value, e.g. with three rows, setting the conclusion once
        // overwrites "results" on all three.
        if ("meetconclusion".equals(name)) {
            tEntryEntity.forEach(dynamicObject -> dynamicObject.set("results", getModel().getValue("meetconclusion")));
        }
        // The view is refreshed after every property change, not only after a conclusion change.
        getView().updateView();
    }

    /**
     * 操作前校验，校验权限
     *
     * @param beforeOperationArgs 操作前事件参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeOperationArgs) {
        super.beforeDoOperation(beforeOperationArgs);
        // The boolean result is ignored; blocking happens through evt.setCancel inside the check.
        permShowClickError(this.getView(), "4715a0df000000ac", beforeOperationArgs, "0");

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        AbstractOperate abstractOperate = (AbstractOperate) afterDoOperationEventArgs.getSource();
        // Saving runs only after a successful operation, and it runs before the upload so that
        // failing rows are already removed when attachments are stored.
        if (operationResult != null && operationResult.isSuccess()) {
            checkAndSavePtyCmmte(abstractOperate);
            uploadAttachments();
        }

    }

    /**
     * Requires the form to be opened from a list view, since the parent view is cast to IListView
     * to get the entity being checked.
     */
    private boolean permShowClickError(IFormView view, String permItemId, BeforeDoOperationEventArgs evt, String currentPage) {
        IListView v = (IListView) this.getView().getParentView();
        String entityName = v.getBillFormId();
        if (HRStringUtils.isEmpty(entityName)) {
            // Returns without cancelling, so the operation goes ahead unchecked when the list has
            // no entity id.
            return false;//这里无数据名称
        }
        if (Objects.nonNull(view.getParentView())) {
            boolean cancelDataRight = view.getParentView().getFormShowParameter().isCancelDataRight();
            //父视图取消了数据权限时终止操作
            if (cancelDataRight) {
                evt.setCancel(true);
                view.showConfirm(ResManager.loadKDString("无{数据名称}的权限。", "EnterPtyCmmteInfoMulitPlugin_4", "sihc-soebs-formplugin", new Object[0]),
                        MessageBoxOptions.None);
                return false;
            }

        }

        // Permission is checked for the list's entity in the app this form was opened under; on
        // failure the operation is cancelled and the standard no-permission message is shown.
        String appId = view.getFormShowParameter().getAppId();
        boolean result = CommonUtil.hasPerm(entityName, permItemId, appId);
        if (!result) {
            evt.setCancel(true);
            view.showErrorNotification(HRBaseUtils.getNoPermMsg());
            return false;
        }
        return true;
    }


    /**
     * Revalidates every entry row against the current stored record and collects a message for
     * each failure. It removes the failed rows from the form's data entity, then saves the passing
     * records with the header values and refreshes the parent list.
     */
    private void checkAndSavePtyCmmte(AbstractOperate abstractOperate) {
        DynamicObject ptyCmmte = this.getView().getModel().getDataEntity(true);
        DynamicObjectCollection ptyCmmteEntryList = ptyCmmte.getDynamicObjectCollection("entryentity");
        List<Long> ids = ptyCmmteEntryList.stream().map(ptyCmmteEntry -> ptyCmmteEntry.getLong("id")).collect(Collectors.toList());
        DynamicObject[] dynamicObjects = tobeIntoPoolFileQueryService.queryByIds(ids);
        List<String> errorMsgList = new ArrayList<>();
        List<Long> successIdList = new ArrayList<>();
        // Counts distinct records per full name, e.g. two records both named the same give 2,
        // which makes their error messages include the person number so they can be told apart.
        Map<String, Integer> nameIdMap = Arrays.stream(dynamicObjects)
                .collect(Collectors.groupingBy(obj -> obj.getString("fullname"),
                        Collectors.collectingAndThen(Collectors.toSet(), Set::size)));

        // 校验档案状态 校验会议日期不能小于当前人员开始日期 不符合直接返回失败信息 符合则记录
        List<DynamicObject> filterTobeIntoPoolList = Arrays.stream(dynamicObjects).filter(tobeIntoPool -> {
            // Only status "0" continues to the date check; any other status fails with a status
            // message.
            String fileStatus = tobeIntoPool.getString("filestatus");
            // 不为待生成的数据提示
            if (!"0".equals(fileStatus)) {
                // 姓名重复，带上fullnumber
                if (nameIdMap.get(tobeIntoPool.getString("fullname")) != null && nameIdMap.get(tobeIntoPool.getString("fullname")) > 1) {
                    // Produces, for example, "Name（number）:message" when the name is shared, and
                    // "Name:message" otherwise.
                    errorMsgList.add(tobeIntoPool.getString("fullname").concat("（").concat(tobeIntoPool.getString("fullnumber")).concat("）").concat(":").concat(getErrorMsg(fileStatus)));
                } else {
                    errorMsgList.add(tobeIntoPool.getString("fullname").concat(":").concat(getErrorMsg(fileStatus)));
                }
                return false;
            } else {
                //校验会议数据日期不能小于用户档案开始日期
                long employeeId = tobeIntoPool.getLong("employee.id");
                // One employee lookup per record, to read that employee's start date.
                Map<String, Object> employee = BakCadreHRPIService.getEmployee(employeeId);
                Date meetTime = (Date)getView().getModel().getValue("meettime");
                Date startDate = (Date) employee.get("startdate");
                // If either date is missing, the record passes. A meeting on the start date itself
                // also passes, because before is strict.
                if (startDate != null && meetTime != null) {
                    if (meetTime.before(startDate)) {
                        errorMsgList.add(tobeIntoPool.getString("fullname").concat(": 党委会日期早于人员入职日期。"));
                        return false;
                    }
                }
                // successIdList is filled as a side effect of the filter, so it holds exactly the
                // ids of filterTobeIntoPoolList.
                successIdList.add(tobeIntoPool.getLong("id"));
                return true;
            }
        }).collect(Collectors.toList());

        String titleMessage = "";
        // Full success means every entry row passed, e.g. with 5 rows and 3 passing, the partial
        // message reports 3 successes and 2 failures, and the error list is shown.
        if (successIdList.size() == ptyCmmteEntryList.size()) {
            titleMessage = getSuccessMsg();
            this.getView().getParentView().showSuccessNotification(titleMessage);
        } else { // 存在失败的信息业务提示。
            titleMessage = getPartSuccessMsg(ptyCmmteEntryList.size(), abstractOperate.getOperateName().getLocaleValue(), successIdList.size());
            // 移除失败的信息
            ptyCmmteEntryList.removeIf(ptyCmmteEntry -> !successIdList.contains(ptyCmmteEntry.getLong("id")));
            FormShowParameter showParameter = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(titleMessage, errorMsgList, false);
            this.getView().getParentView().showForm(showParameter);
        }
        // Called even when no record passed, with an empty list.
        TobeIntoPoolFileApplicationService.getInstance().updatePtyCmmteInfoMulit(filterTobeIntoPoolList, ptyCmmte);
        getView().getParentView().invokeOperation("refresh");
        // Sends the queued parent-view actions (notification or result form, and refresh) to the
        // client.
        getView().sendFormAction(getView().getParentView());
    }

    /**
     * @return kd.bos.dataentity.entity.DynamicObject[]
     * @Description 获取后备记录集合
     */
    private DynamicObject[] getTobeIntoPoolDOArr() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        List<Long> ids = getLongs(showParameter);
        if (CollectionUtils.isEmpty(ids)) {
            return new DynamicObject[0];
        }
        return tobeIntoPoolFileQueryService.queryByIds(ids);
    }

    private List<Long> getLongs(FormShowParameter showParameter) {
        // Precondition: "param_id" is present and every comma-separated part is numeric, e.g.
        // "12,34" gives [12, 34]; a missing parameter or a non-numeric part throws instead of
        // returning.
        String idsStr = (String) showParameter.getCustomParam("param_id");
        return Arrays.stream(idsStr.split(",")).map(Long::valueOf).collect(Collectors.toList());
    }

    /**
     * 上传附件
     */
    private void uploadAttachments() {
        // Reads ids from the current entry rows, which after checkAndSavePtyCmmte contain only the
        // records that passed.
        List<Long> ids = this.getModel().getEntryEntity("entryentity").stream()
                .map(entry -> entry.getLong("id")).collect(Collectors.toList());
        if (ids.isEmpty()) {
            return;
        }
        // The same panel attachments are stored against every record that passed the checks.
        // Each record gets its own file service copy.
        for (Object id : ids) {
            AttachmentPanel attachmentPanel = (AttachmentPanel) this.getControl("attachmentpanelap");
            List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
            SecureRandom secureRandom = new SecureRandom();
            for (Map<String, Object> attachmentDatum : attachmentData) {
                String filePath = AttachmentServiceHelper.saveTempToFileService(attachmentDatum.get("url").toString(),
                        "soebs", "soebs_intopoolperson", id, attachmentDatum.get("name").toString());
                attachmentDatum.put("url", filePath);
                // Gives each attachment a fresh uid from the current time and a random number from
                // 0 to 99, e.g. "rc-upload-<millis>-42".
                attachmentDatum.put("uid", "rc-upload-" + System.currentTimeMillis() + "-" + secureRandom.nextInt(100));
            }
            // Attaches the list to the record's "partyattachment" field under entity
            // "soebs_intopoolperson".
            AttachmentServiceHelper.upload("soebs_intopoolperson", id, "partyattachment", attachmentData);
        }
    }


    /**
     * @param totalCount       总条数
     * @param operationName    操作名称
     * @param successCount     成功条数
     * @Description 批量部分成功消息。
     */
    public static String getPartSuccessMsg(Integer totalCount, String operationName, Integer successCount) {
        // The failure count is derived rather than passed, e.g. a total of 5 with 3 successes
        // reports 2 failures.
        return String.format(ResManager.loadKDString("共%s条单据，%s成功%s条，失败%s条", "EnterPtyCmmteInfoMulitPlugin_0", "sihc-soebs-formplugin", new Object[0]),
                totalCount, operationName, successCount, totalCount - successCount);
    }


    /**
     * @param fileStatus 档案状态
     * @Description 不符合档案状态要求的提示。
     */
    public static String getErrorMsg(String fileStatus) {
        // The status label from MAP_HANDLE_MAP is passed as the format argument; an unmapped
        // status yields null.
        return String.format(ResManager.loadKDString("仅支持对后备干部档案状态为“待生成”的数据进行操作。", "EnterPtyCmmteInfoMulitPlugin_1", "sihc-soebs-formplugin", new Object[0]),
                MAP_HANDLE_MAP.get(fileStatus));
    }


    public static String getSuccessMsg() {
        return ResManager.loadKDString("操作成功。", "EnterPtyCmmteInfoMulitPlugin_3", "sihc-soebs-formplugin", new Object[0]);
    }


}
