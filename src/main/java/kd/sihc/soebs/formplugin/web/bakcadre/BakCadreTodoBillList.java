/*
 * Backs the list of backup-cadre to-do rows. It narrows the organization pickers in the filter
 * panel, defaults and limits the operatestatus filter, and guards and follows up the pre_remove
 * and pre_ignore operations. When the removal-approval parameter is on, beforeDoOperation cancels
 * pre_remove unless the selected rows with operatestatus 1 share one manageorg. afterDoOperation
 * reads the same parameter again and opens the approval form or the pop-up form through
 * RemoveBakCadreFileService; for pre_ignore it opens the soebs_bakcadretodoignore dialog instead.
 * The removebakapply link opens the linked soebs_removebakapply bill in edit mode.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.sihc.soebs.business.domain.bakcadre.RemoveBakCadreFileService;
import kd.sihc.soebs.business.domain.config.BakParamConfigService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.bakcadre.BakCadreTodoListConstants;
import kd.sihc.soebs.common.util.NumberNameConvertUtils;
import kd.sihc.soebs.formplugin.web.common.ListSelectCountCheck;

/**
 * @description: 后备干部待办列表插件
 */
public class BakCadreTodoBillList extends HRCoreBaseBillList implements ListSelectCountCheck, BakCadreTodoListConstants {

    //后备干部退出
    private final RemoveBakCadreFileService removeBakCadreFileService = ServiceFactory.getService(RemoveBakCadreFileService.class);
    /**
     * Supplies the removal-approval flag, which is asked for again through getRembakApprovalStatus
     * in both beforeDoOperation and afterDoOperation rather than kept in a field.
     */
    private final BakParamConfigService bakParamConfigService = ServiceFactory.getService(BakParamConfigService.class);

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {

        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        // Picking a management organization limits the picker to structure project 1040, sent as a
        // one-item JSON list, across all areas; the admin organization branch below does the same
        // with 1010. Both the name and the id key of each field are matched.
        if ("manageorg.name".equals(fieldName) || "manageorg.id".equals(fieldName)) {
            Map<String, Object> customParams = args.getCustomParams();
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1040L);
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
        if("adminorg.name".equals(fieldName) || "adminorg.id".equals(fieldName)){
            Map<String, Object> customParams = args.getCustomParams();
            customParams.put("struct_project_is_to_all_areas", "true");
            List<Long> ids = Collections.singletonList(1010L);
            customParams.put("struct_project_ids", SerializationUtils.toJsonString(ids));
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // Only the first common filter column named operatestatus gets the default value 1; if
        // there is no such column, nothing changes.
        args.getCommonFilterColumns().stream()
                .filter(filterColumn -> HRStringUtils.equals(filterColumn.getFieldName(), "operatestatus"))
                .findFirst().ifPresent(filterColumn -> filterColumn.setDefaultValue("1"));
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // Added after the parent's filters, so rows with operatestatus 4 stay hidden whatever the
        // user picks in the common filter.
        e.addCustomQFilter(new QFilter("operatestatus", "!=", "4"));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        if (HRStringUtils.equals(operate.getOperateKey(), "pre_remove") || HRStringUtils.equals(operate.getOperateKey(), "pre_ignore")) {
            // When the count check returns true the method returns at once, and the organization
            // check below is skipped; any cancel is left to the check, which receives args.
            boolean checkResult = listSelectCountCheck(this.getView(), args, getSelectedRows());
            if (checkResult) {return;}
        }
        boolean rembakApprovalStatus = bakParamConfigService.getRembakApprovalStatus();
        if (HRStringUtils.equals(operate.getOperateKey(), "pre_remove") && rembakApprovalStatus) {
            // Only selected rows whose operatestatus is 1 are loaded, so rows in other states do
            // not count. Example: rows under manageorg 100, 100 and 200 give two distinct ids, so
            // the tip is shown and pre_remove is cancelled; all under 100 gives one, and the
            // operation goes on.
            DynamicObject[] query = HRBaseServiceHelper.create("soebs_bakcadretodolist").query("id,manageorg",
                    new QFilter[]{new QFilter("id", "in", Arrays.asList(getSelectedRows().getPrimaryKeyValues())),
                          new QFilter("operatestatus","=","1")});
            long orgCount = Arrays.stream(query).map(dynamicObject -> dynamicObject.getDynamicObject("manageorg")
                    .getLong("id")).distinct().count();
            if(orgCount>1){
                this.getView().showTipNotification(ResManager.loadKDString("仅支持相同干部管理权组织的后备干部一起发起退出申请，请调整。", "BakCadreTodoBillList_0",
                        "sihc-soebs-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }

        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A failed result gets its messages prefixed per row by handleOperationResult, which
        // receives every selected id, not only the failed ones.
        if (operationResult != null && !operationResult.isSuccess()) {
            handleOperationResult(operationResult, getSelectedRows().getPrimaryKeyValues());
        }
        // Any successful id is enough to continue even if other rows failed; the platform's own
        // result message is hidden so that only the follow-up form appears.
        if (operationResult != null && !CollectionUtils.isEmpty(operationResult.getSuccessPkIds())) {
            operationResult.setShowMessage(false);
            String operateKey = afterDoOperationEventArgs.getOperateKey();
            // 退出操作
            if (HRStringUtils.equals(operateKey, "pre_remove")) {
                // Approval on opens the application form and approval off opens the pop-up; both
                // receive only the successful ids, with the fixed argument 2.
                boolean rembakApprovalStatus = bakParamConfigService.getRembakApprovalStatus();
                if(rembakApprovalStatus){
                    removeBakCadreFileService.showRemoveBakApp(this.getView(), operationResult.getSuccessPkIds(), "2");
                }else{
                    removeBakCadreFileService.showRemoveBakPop(this.getView(), operationResult.getSuccessPkIds(), "2");
                }
             }
            //忽略操作
            if(HRStringUtils.equals(operateKey, "pre_ignore")){
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("soebs_bakcadretodoignore");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                // The dialog gets its ids from filterSelectRow, which re-reads the selection
                // rather than using the successful ids; the close callback is keyed by the
                // dialog's form id.
                showParameter.setCustomParam("cadreFileId", filterSelectRow());
                CloseCallBack closeCallBack = new CloseCallBack(this, "soebs_bakcadretodoignore");
                showParameter.setCloseCallBack(closeCallBack);
                this.getView().showForm(showParameter);
            }
        }
    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // Other links return without cancelling, so the platform handles them as usual; this one
        // is cancelled so that only the bill opened below is shown.
        if (!HRStringUtils.equals("removebakapply", fieldName)) {
            return;
        }
        args.setCancel(true);
        IListView listView = (IListView)this.getView();
        // The focused row's key finds the to-do row in the list's bill entity, and that row's
        // removebakappid then loads the removal application.
        long fileId = (Long) listView.getFocusRowPkId();
        String billFormId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
        DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(fileId);
        long removebakappid = dynamicObject.getLong("removebakappid");
        HRBaseServiceHelper removebakapplyHelper = new HRBaseServiceHelper("soebs_removebakapply");
        DynamicObject removebakapply = removebakapplyHelper.queryOne(removebakappid);
        String billStatus = removebakapply.getString("billstatus");
        // For bill status A or G, only the application's creator may open it; in any other status
        // the check is skipped.
        boolean ownStatus ="A".equals(billStatus)||"G".equals(billStatus);
        if (ownStatus&&UserServiceHelper.getCurrentUserId()
            != removebakapply.getDynamicObject("creator").getLong("id")) {
            this.getView().showTipNotification(ResManager
                .loadKDString("无后备干部退出申请的权限。", "BakCadreListPlugin_1", "sihc-soebs-formplugin",
                    new Object[0]));
            return;
        }
        BillShowParameter billShowParameter = new BaseShowParameter();
        billShowParameter.setStatus(OperationStatus.EDIT);
        billShowParameter.setFormId("soebs_removebakapply");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The page id joins the list page id and the application id as text, e.g. page abc and id
        // 123 give abc123, so one application opened from this list always maps to one page id.
        billShowParameter.setPageId(this.getView().getPageId() + removebakappid);
        billShowParameter.setPkId(removebakappid);
        this.getView().showForm(billShowParameter);
    }

    /**
     * Loads the rows for idArr and maps each primary key to a number-and-name text. Only when more
     * than one id is given, each error or validation message whose key maps to a non-empty text
     * becomes text, full-width colon, message; e.g. key 12 mapped to N002 with message X gives
     * N002：X. A single id leaves messages as they are.
     */
    public void handleOperationResult(OperationResult operationResult, Object[] idArr) {
        DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_bakcadretodolist").loadDynamicObjectArray(idArr);
        Map<Long, String> numberNameMap = NumberNameConvertUtils.getNumberNameMap(dynamicObjects);
        if (idArr.length > 1) {
            for (IOperateInfo iOperateInfo : operationResult.getAllErrorOrValidateInfo()) {
                OperateInfo operateInfo = (OperateInfo) iOperateInfo;
                String message = operateInfo.getMessage();
                String appendMsg = numberNameMap.get(Long.parseLong(String.valueOf(operateInfo.getPkValue())));
                if (HRStringUtils.isNotEmpty(appendMsg)) {
                    operateInfo.setMessage(appendMsg + "：" + message);
                }
            }
        }
    }

    /**
     * Re-queries the selected ids, keeping only those whose operatestatus is still 1, and returns
     * them as Long values, so the dialog never receives rows in other states.
     */
    private Object[] filterSelectRow() {
        return Arrays.stream(HRBaseServiceHelper.create("soebs_bakcadretodolist")
                .query("id",
                        new QFilter[]{new QFilter("id", "in", Arrays.asList(getSelectedRows().getPrimaryKeyValues())),
                                new QFilter("operatestatus", "=", "1")}))
                .map(dy -> dy.getLong("id"))
                .toArray();
    }
}
