/*
 * Backs the probation bill list: it formats the held-position column, checks and gates the
 * enter-result, discard and export operations, and runs a certificate check before discard and
 * export. beforePackageData loads every probation bill into pkIdCadreProbationDyMap, and
 * packageData reads it for each cell, turning office entries into GroupBeans through
 * getPositionInfo and joining them through getSplicingRes. Discard is a two-step flow:
 * beforediscard checks the rows, asks for confirmation and cancels itself, then confirmCallBack
 * runs verifyCert and invokes discard. discard keeps the selected ids in idArr so that
 * afterDoOperation can prefix its error messages. enterresult is allowed for one status "A" row
 * with no existing lock; once it succeeds, afterDoOperation takes a mutex and opens the result
 * form.
 */
package kd.sihc.soebs.formplugin.web.cadre.probation.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.domain.probation.CadreProbationBillServiceImpl;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.entity.porbation.GroupBean;
import kd.sihc.soebs.common.enums.ProbationBusinessStatusEnum;
import kd.sihc.soebs.common.util.NumberNameConvertUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description 转正管理-列表界面
 */
public class CadreProbationBillListPlugin extends HRCoreBaseBillList {

    /**
     * Bills keyed by id; filled in beforePackageData and read for each cell in packageData, so it
     * is null until the first packaging pass.
     */
    Map<Long, DynamicObject> pkIdCadreProbationDyMap = null;

    /**
     * Primary keys selected when discard runs; set in beforeDoOperation, read in afterDoOperation,
     * and reset to null once checks fail or error messages have been rewritten.
     */
    private Object[] idArr = null;

    private static final CadreProbationBillServiceImpl cadreProbationBillDomainService = (CadreProbationBillServiceImpl) ServiceFactory.getService(CadreProbationBillServiceImpl.class);

    private static final HRBaseServiceHelper SOEBS_CADREPROBATION_HELPER = HRBaseServiceHelper.create("soebs_cadreprobation");

    /**
     * Reads lock records from the bos_datalock entity; checkHasMutex uses it to find existing
     * enter-result locks.
     */
    private static final HRBaseServiceHelper DATA_LOCK_HELPER = new HRBaseServiceHelper("bos_datalock");

    private static final Log LOG = LogFactory.getLog(CadreProbationBillListPlugin.class);

    private static final ISIHCCertApplicationService CERT_SERVICE = (ISIHCCertApplicationService) ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);

    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        super.beforePackageData(evt);
        // 查询所有数据，获取主键ID和 数据的映射
        DynamicObject[] cadreProbationDys = cadreProbationBillDomainService.queryByCondition(null);
        // Keys are bill ids; if an id were loaded twice, the merge function keeps the first
        // object, so toMap does not throw.
        pkIdCadreProbationDyMap = Arrays.stream(cadreProbationDys)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, ((pkId, cadreProbationDy) -> pkId)));
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        // 任职信息
        AbstractColumnDesc source = (AbstractColumnDesc) evt.getSource();
        String fieldKey = source.getFieldKey();
        DynamicObject rowData = evt.getRowData();
        Long rowPkId = rowData.getLong("id");
        // Only the holdposition column is reformatted; every other cell keeps the value the base
        // class produced.
        if (HRStringUtils.equals(fieldKey, "holdposition")) {
            // Expects the row's bill to be among those loaded in beforePackageData; a missing id
            // would leave cadreProbationDy null.
            DynamicObject cadreProbationDy = pkIdCadreProbationDyMap.get(rowPkId);
            DynamicObjectCollection officeEntry = cadreProbationDy.getDynamicObjectCollection("officeentry");
            List<GroupBean> officeGroupList = getPositionInfo(officeEntry);
            evt.setFormatValue(getSplicingRes(officeGroupList));
        }

    }

    /**
     * 判断任职管理单据公司、行政组织不为空则，获取公司ID、公司名称、行政组织ID、行政组织名称、职务or职位or职位族名称
     *
     * @param officeEntry 任职管理单据分录
     */
    private List<GroupBean> getPositionInfo(DynamicObjectCollection officeEntry) {
        // An entry is kept only when both company and department are set, and postpattern picks
        // where the post name comes from: "0" standard position, "1" position, "2" job.
        LinkedList<GroupBean> officeCategoryInfo = new LinkedList<>();
        for (DynamicObject officeInfo : officeEntry) {
            // 定义对象
            GroupBean groupBean = new GroupBean();
            DynamicObject companyDy = officeInfo.getDynamicObject("company");
            DynamicObject departmentDy = officeInfo.getDynamicObject("department");
            String postPattern = officeInfo.getString("postpattern");
            DynamicObject stPosition = officeInfo.getDynamicObject("stposition");
            DynamicObject position = officeInfo.getDynamicObject("position");
            DynamicObject job = officeInfo.getDynamicObject("job");
            DynamicObject cadreCategoryDy = officeInfo.getDynamicObject("cadrecategory");
            if (!Objects.isNull(companyDy) && !Objects.isNull(departmentDy)) {
                groupBean.setCompanyId(companyDy.getLong("id"));
                groupBean.setCompanyName(companyDy.getString("name"));
                groupBean.setAdminOrgId(departmentDy.getLong("id"));
                groupBean.setAdminOrgName(departmentDy.getString("name"));
                if ("0".equals(postPattern)) {
                    // If the object matching the pattern is absent, the bean is still added, only
                    // without a post name.
                    if (Objects.nonNull(stPosition)) {
                        groupBean.setPostName(stPosition.getString("name"));
                    }
                } else if ("1".equals(postPattern)) {
                    if (Objects.nonNull(position)) {
                        groupBean.setPostName(position.getString("name"));
                    }
                } else if ("2".equals(postPattern)) {
                    if (Objects.nonNull(job)) {
                        groupBean.setPostName(job.getString("name"));
                    }
                } else {
                    // A postpattern other than "0", "1" or "2" drops the whole entry, even though
                    // company and department were already copied into the bean.
                    continue;
                }
                if (Objects.nonNull(cadreCategoryDy)) {
                    groupBean.setPostType(cadreCategoryDy.getString("name"));
                }
                officeCategoryInfo.add(groupBean);
            }
        }
        return officeCategoryInfo;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if (HRObjectUtils.equals(operateKey, "enterresult")) {
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
            // Only the first key is used, because the branches below go on only when exactly one
            // row is selected.
            String id = primaryKeyValues.length == 0 ? null : primaryKeyValues[0].toString();
            int selectedRow = primaryKeyValues.length;
            if (selectedRow == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "CadreProbationBillListPlugin_0", "sihc-soebs-formplugin",
                        new Object[0]));
                args.setCancel(true);
            } else if (selectedRow > 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("只可选择一行数据操作。", "CadreProbationBillListPlugin_1", "sihc-soebs-formplugin",
                        new Object[0]));
                args.setCancel(true);
            } else if (selectedRow == 1) {
                QFilter qFilter = new QFilter("id", "=", Long.valueOf(id));
                DynamicObject[] bussinessstatuses = SOEBS_CADREPROBATION_HELPER.query("bussinessstatus",
                        qFilter.toArray());
                // Takes the first result, which relies on the selected id still existing in
                // soebs_cadreprobation.
                String status = bussinessstatuses[0].getString("bussinessstatus");
                // "A" is the only status allowed; on another status the lock check below still
                // runs, so a second error may appear too.
                if (!status.equals("A")) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("只可操作转正状态为“待转正”的数据。", "CadreProbationBillListPlugin_2", "sihc-soebs-formplugin",
                                    new Object[0]));
                    args.setCancel(true);
                }
                // 若该记录已存在录入转正结果的排他锁，则阻止操作
                handleNetContradition(Long.valueOf(id), args);
            }
        } else if (HRStringUtils.equals(operateKey, "beforediscard")) {
            // Pre-check for discard: the flag stays TRUE only when no selected bill is pending
            // conversion without a result. One qualifying bill is enough to go on; for example,
            // three rows with one pending and resultless lead to the confirm dialog.
            List<Object> cadreProbationPkIds = Arrays.stream(this.getSelectedRows().getPrimaryKeyValues())
                    .collect(Collectors.toList());
            // 查询数据
            DynamicObject[] probationDys = cadreProbationBillDomainService.queryByCondition(cadreProbationPkIds);
            Boolean statusAndResultFlag = Boolean.TRUE;
            for (DynamicObject probationDy : probationDys) {
                // 判断是否只有待转正中没有转正结果时的标识
                if (HRStringUtils.equals(ProbationBusinessStatusEnum.PENDING_CONVERSION.getCode(),
                        probationDy.getString("bussinessstatus"))
                        && Objects.isNull(probationDy.getDynamicObject("regluarresult"))) {
                    statusAndResultFlag = Boolean.FALSE;
                }
            }
            if (statusAndResultFlag) {
                this.getView().showErrorNotification(ResManager.loadKDString("只可废弃转正状态为“待转正”且无转正结果的数据。", "CadreProbationBillListPlugin_4", "sihc-soebs-formplugin",
                        new Object[0]));
                idArr = null;
                args.setCancel(Boolean.TRUE);
            } else {
                // The callback id must match the one tested in confirmCallBack, which runs the
                // real discard.
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("close_soebs_cadreprobation", this);
                this.getView().showConfirm(
                        ResManager.loadKDString("废弃后不能再录入转正结果，确定继续操作吗？", "CadreProbationBillListPlugin_5", "sihc-soebs-formplugin",
                                new Object[0]), MessageBoxOptions.OKCancel, confirmCallBackListener);
                // beforediscard itself is always cancelled; the actual discard is started from
                // confirmCallBack only after the user answers Yes.
                args.setCancel(true);
            }

        } else if (HRStringUtils.equals(operateKey, "discard")) {
            ListSelectedRowCollection cadreProbations = this.getSelectedRows();
            // Kept so afterDoOperation can map failed rows back to person numbers and names.
            idArr = cadreProbations.getPrimaryKeyValues();
            List<Object> cadreProbationPkIds = Arrays.stream(idArr)
                    .collect(Collectors.toList());
            // 查询数据
            DynamicObject[] probationDys = cadreProbationBillDomainService.queryByCondition(cadreProbationPkIds);
            Boolean statusAndResultFlag = Boolean.TRUE;
            for (DynamicObject probationDy : probationDys) {
                // 判断是否只有待转正中没有转正结果时的标识
                if (HRStringUtils.equals(ProbationBusinessStatusEnum.PENDING_CONVERSION.getCode(),
                        probationDy.getString("bussinessstatus"))
                        && Objects.isNull(probationDy.getDynamicObject("regluarresult"))) {
                    statusAndResultFlag = Boolean.FALSE;
                }
            }
            // The same rule as beforediscard is repeated, because discard can also be reached
            // through invokeOperation.
            if (statusAndResultFlag) {
                this.getView().showErrorNotification(ResManager.loadKDString("只可废弃转正状态为“待转正”且无转正结果的数据。", "CadreProbationBillListPlugin_4", "sihc-soebs-formplugin",
                        new Object[0]));
                idArr = null;
                args.setCancel(Boolean.TRUE);
            }
        }
        // A separate if rather than else-if: export is checked on its own, after the operation
        // chain above.
        if(HRStringUtils.equals(operateKey, "export_from_list_hr")) {
            IListView listView = (IListView) this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            Object[] primaryKeyValues;
            if (CollectionUtils.isEmpty(selectedRows)) {
                // 没有勾选行时，查询列表的全部数据
                BillList list = this.getControl("billlistap");
                // With no rows ticked, rows 0 to the list's total count are loaded, so the
                // certificate check covers everything the list currently shows.
                QueryResult queryResult = list.queryBatchData(true, 0, list.queryBillDataCount());
                DynamicObjectCollection collection = queryResult.getCollection();
                if(kd.bos.orm.util.CollectionUtils.isEmpty(collection)) {
                    return;
                }
                primaryKeyValues = collection.stream().map(dy -> dy.getLong("id")).toArray();
            } else {
                primaryKeyValues = selectedRows.getPrimaryKeyValues();
            }
            if (ArrayUtils.isEmpty(primaryKeyValues)) {
                return;
            }
            // Bills are loaded from the list's own bill form so that the empperson field is
            // present for verifyCert.
            String billFormId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billFormId);
            DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(primaryKeyValues);
            verifyCert(dynamicObjects, formOperate.getOperateName() == null ? "" : formOperate.getOperateName().getLocaleValue());
        }
    }

    private void verifyCert(DynamicObject[] dynamicObjects, String operateName) {
        // Maps each bill to its employee, then to effective cadre records, then to person index
        // ids. Bills whose employees have no effective cadre add nothing, and an empty list skips
        // the check entirely.
        List<Long> employeeIdList = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("empperson.id")).collect(Collectors.toList());
        DynamicObject[] cadreByEmployeeIdsEffect = CadreInfoConsumerHelper.getCadreByEmployeeIdsEffect(employeeIdList);
        List<Long> pidList = Arrays.stream(cadreByEmployeeIdsEffect).map(dy -> dy.getLong("person.personindexid")).collect(Collectors.toList());
        if(CollectionUtils.isEmpty(pidList)) {
            return;
        }
        // The product code and the entity are fixed; the operation name is passed through for the
        // service to use.
        CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertByPid("358CTM781OMD", "soebs_cadreprobation", pidList, operateName);
        LOG.info("CadreProbationBillListPlugin.verifyCert operate:{},result:{}", operateName, certResDTO);
        // WARNING and EXCEED only show a tip and let the operation continue, and a null response
        // does nothing.
        if(certResDTO != null && certResDTO.getSuccess()) {
            String result = certResDTO.getResult();
            if(HRStringUtils.equals(result, "WARNING") ||HRStringUtils.equals(result, "EXCEED")) {
                this.getView().showTipNotification(certResDTO.getMessage());
            }
        }
        if(certResDTO != null && !certResDTO.getSuccess()) {
            // A failed check throws, which aborts the surrounding operation: export in
            // beforeDoOperation, or the discard invoked from confirmCallBack.
            throw new KDBizException(certResDTO.getMessage());
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only the discard confirmation answered with Yes goes on; other callbacks and answers are
        // left to the base class.
        if ("close_soebs_cadreprobation".equals(messageBoxClosedEvent.getCallBackId())
                &&
                // 判断是否点击是提示信息 成功回调
                MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            IListView listView = (IListView) this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
            // 查询数据
            DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadreprobation").loadDynamicObjectArray(primaryKeyValues);
            // Runs before invokeOperation, so a failed certificate check throws and discard is
            // never started.
            verifyCert(dynamicObjects, ResManager.loadKDString("废弃", "CadreProbationBillListPlugin_6", "sihc-soebs-formplugin", new Object[0]));
            // 二次手动调用废弃接口
            this.getView().invokeOperation("discard");
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        IFormView view = this.getView();
        final String operateKey = afterDoOperationEventArgs.getOperateKey();
        // After enterresult succeeds, the selected bill is locked and the result-entry form is
        // opened.
        if (HRObjectUtils.equals(operateKey, "enterresult")) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if (!operationResult.isSuccess()) {
                return;
            }
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
            // Safe to take index 0 because beforeDoOperation cancels enterresult unless exactly
            // one row is selected.
            String id = primaryKeyValues[0].toString();
            // 对一行数据提交独占锁
            MutexLockInfo mutexLockInfo = new MutexLockInfo(id, null, null, "soebs_cadreprobation", operateKey,
                    true, null);
            StringBuilder message = new StringBuilder();
            // If the lock cannot be taken, the returned message is shown and the form is not
            // opened.
            if (!MutexHelper.require(mutexLockInfo, message)) {
                view.showErrorNotification(message.toString());
                return;
            }
            FormShowParameter setOuterPerson = new FormShowParameter();
            setOuterPerson.setFormId("soebs_recdiscdecisions");
            setOuterPerson.setCloseCallBack(new CloseCallBack(this, "soebs_recdiscdecisions"));
            setOuterPerson.getOpenStyle().setShowType(ShowType.Modal);
            // The form receives the bill id under the key enterresult as a Long.
            setOuterPerson.setCustomParam("enterresult", Long.valueOf(id));
            view.showForm(setOuterPerson);
        }
        // On failure, error messages are prefixed with person number and name before idArr is
        // cleared; the list is refreshed whether or not discard succeeded.
        if (HRStringUtils.equals(operateKey, "discard")) {
            Boolean isSuccess = afterDoOperationEventArgs.getOperationResult().isSuccess();
            if (!isSuccess) {
                handleOperationResult(afterDoOperationEventArgs.getOperationResult(), idArr);
                idArr = null;
            }
            this.getView().invokeOperation("refresh");
        }
    }


    /**
     * 获取拼接内容
     *
     * @param groupBeanList 任职信息
     * @return 拼接查看的任职信息
     */
    private static StringBuilder getSplicingRes(List<GroupBean> groupBeanList) {
        // Groups by company id and then by admin org id in TreeMaps, so output is ordered by
        // ascending id. Company groups are separated by "，", org groups and posts inside an org by
        // "、". Example: company A (id 1) with org X holding posts P1 of type T1 and P2, plus
        // company B with org Y holding P3, gives "AXP1(T1)、P2，BYP3".
        Map<Long, List<GroupBean>> companyGroup = groupBeanList.stream().collect(
                Collectors.groupingBy(GroupBean::getCompanyId, TreeMap::new, Collectors.toList()));
        StringBuilder res = new StringBuilder();
        // Countdown counters: a separator is appended after every group except the last one
        // (counter at 1).
        int companyIndex = companyGroup.size();
        for (Map.Entry<Long, List<GroupBean>> companyGroupEntry : companyGroup.entrySet()) {
            String companyName = companyGroupEntry.getValue().get(0).getCompanyName();
            res.append(companyName);
            Map<Long, List<GroupBean>> adminOrgGroup = companyGroupEntry.getValue().stream().collect(
                    Collectors.groupingBy(GroupBean::getAdminOrgId, TreeMap::new, Collectors.toList()));
            int adminOrgIndex = adminOrgGroup.size();
            for (Map.Entry<Long, List<GroupBean>> adminOrgGroupEntry : adminOrgGroup.entrySet()) {
                String adminOrgName = adminOrgGroupEntry.getValue().get(0).getAdminOrgName();
                res.append(adminOrgName);
                // Each post becomes name plus "(type)" when a type exists; entries with neither
                // are blank and are dropped, while a type without a name still shows as "(type)".
                String posSplicing = adminOrgGroupEntry.getValue().stream().map(
                        groupBean -> Objects.toString(groupBean.getPostName(), "") + (Objects.isNull(groupBean.getPostType()) ? "" : "(" + groupBean.getPostType() + ")")).filter(StringUtils::isNotBlank)
                        .collect(Collectors.joining("、"));
                res.append(posSplicing);
                if (adminOrgIndex != 1) {
                    res.append("、");
                }
                adminOrgIndex--;
            }
            if (companyIndex != 1) {
                res.append("，");
            }
            companyIndex--;
        }
        return res;
    }

    /**
     * 当选多行数据时废弃抛异常后修改提示词条
     *
     * @param operationResult 操作结果
     * @param probationIdArr  id数组
     */
    private void handleOperationResult(OperationResult operationResult, Object[] probationIdArr) {
        // An empty id array leaves the messages untouched.
        if (probationIdArr.length != 0) {
            // 查询选中数据的编号和姓名
            DynamicObject[] realPersons = cadreProbationBillDomainService.queryByCondition(Arrays.stream(probationIdArr)
                    .collect(Collectors.toList()));
            // Person ids are gathered for the log line only.
            List<Long> personIdList = Arrays.stream(realPersons).map(dy -> dy.getLong("person.id")).collect(Collectors.toList());
            LOG.info("CadreProbationBillListPlugin.afterDoOperation.handleOperationResult personIdList:{}", personIdList);
            Map<Long, String> numberNameMap = NumberNameConvertUtils.getNumberNameMap(realPersons);
            LOG.info("CadreProbationBillListPlugin.afterDoOperation.handleOperationResult idArr:{}", probationIdArr);
            // 多选情况下在提示词条前拼接编号姓名
            if (probationIdArr.length > 1) {
                for (IOperateInfo iOperateInfo : operationResult.getAllErrorOrValidateInfo()) {
                    OperateInfo operateInfo = (OperateInfo) iOperateInfo;
                    String message = operateInfo.getMessage();
                    // The error's primary key is turned into a Long via its string form; errors
                    // with no entry in the map keep their message unchanged.
                    String appendMsg = numberNameMap.get(Long.parseLong(String.valueOf(operateInfo.getPkValue())));
                    if (HRStringUtils.isNotEmpty(appendMsg)) {
                        operateInfo.setMessage(appendMsg + "：" + message);
                    }
                }
            }
        }
    }

    /**
     * 若该记录已存在录入转正结果的排他锁，阻止录入转正结果操作
     */
    private void handleNetContradition(Long taskID, BeforeDoOperationEventArgs args) {
        ArrayList<Object> taskIdList = new ArrayList<>();
        taskIdList.add(taskID);
        // Any lock record for this bill under enterresult blocks the operation, and the first
        // record's user is named in the message.
        DynamicObject[] dataLockDys = checkHasMutex("soebs_cadreprobation", taskIdList, "enterresult");
        if (dataLockDys.length > 0) {
            String user = dataLockDys[0].getString("user.name");
            this.getView().showErrorNotification(ResManager.loadKDString("%1$s正在PC端编辑该记录，请稍后再试或联系系统管理员。", "CadreProbationBillListPlugin_3", "sihc-soebs-formplugin",
                    new Object[]{user}));
            args.setCancel(true);
        }
        taskIdList.clear();
    }


    /**
     * 查询目标实体指定操作的排他锁记录。
     *
     * @param entityId   实体标识。
     * @param pkIdLIst   主键ID集合
     * @param operateKey 操作标识
     * @return 返回排他行的DynamicObject。
     */
    public static DynamicObject[] checkHasMutex(String entityId, List<Object> pkIdLIst, String operateKey) {
        // Lock records hold object ids as strings, so ids are converted with String.valueOf before
        // the "in" filter. The three filters are combined, and only the user field is selected,
        // which is enough for user.name in handleNetContradition.
        List<String> idStrList = new ArrayList<>();
        pkIdLIst.forEach(pkId -> idStrList.add(String.valueOf(pkId)));
        QFilter operateKeyQFilter = new QFilter("operationkey", "=", operateKey);
        QFilter entityKeyQFilter = new QFilter("entitykey", "=", entityId);
        QFilter objectIdQFilter = new QFilter("objectid", "in", idStrList);
        return DATA_LOCK_HELPER.query("user", new QFilter[]{objectIdQFilter, operateKeyQFilter, entityKeyQFilter});
    }
}
