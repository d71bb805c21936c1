/*
 * Backs the message whitelist list (entity soebs_msgwhitelist). It sorts the rows and fills the
 * company, department, position, standard position and job cells from each employee's position-org
 * relation. It also handles the tbladd button: a permission check, then an employee picker that
 * hides employees already listed. When the picker closes, the selection is checked for duplicates,
 * new rows are built and saved, and the result is shown and logged. beforePackageData fills the
 * instance map empExpMap for the current page, and packageData reads it cell by cell, so the map
 * must be filled before the columns are packaged.
 */
package kd.sihc.soebs.formplugin.web.msgwhitelist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.domain.msgwhitelist.MsgWhiteListDomainService;
import kd.sihc.soebs.business.queryservice.WhiteListQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.rpc.HRCSRpcConstants;

/**
 * 消息白名单
 */
public class MessageWhiteListPlugin extends AbstractListPlugin {
    /**
     * Bound to the whitelist entity; used both to generate empty rows and to save the built rows
     * in one call.
     */
    private static final HRBaseServiceHelper msgWhiteListServiceHelper = new HRBaseServiceHelper("soebs_msgwhitelist");
    private static final MsgWhiteListDomainService MSGWHITELISTDOMAINSERVICE = ServiceFactory.getService(MsgWhiteListDomainService.class);
    private static final WhiteListQueryService WHITE_LIST_QUERY_SERVICE = ServiceFactory.getService(WhiteListQueryService.class);
    /**
     * f7回调标识
     */
    private static final String EMPLOYEE_CALL_BACK = "employee_call_back";

    /**
     * Maps a whitelist row primary key to that employee's position-org relation record. It is
     * filled in beforePackageData and read in packageData. Nothing shown clears it, so entries
     * from earlier pages remain, and a later page overwrites a key only if the same row id
     * reappears.
     */
    private final Map<Long, DynamicObject> empExpMap = new HashMap<>(1000);

    /**
     * Appended after the cadre-file sort keys, so rows with equal sort numbers fall back to newest
     * creation time first.
     */
    private static final String ORDER_FILTER = ", createtime desc";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only tbladd is registered here; beforeItemClick reacts to that key alone.
        this.addItemClickListeners("tbladd");
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // The resulting order is cadrefile.rulesortnum ascending, then cadrefile.usersortnum
        // ascending, then createtime descending.
        event.setOrderBy("cadrefile.rulesortnum asc, cadrefile.usersortnum asc" + ORDER_FILTER);
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent event) {
        super.beforePackageData(event);
        // Only the rows of the page being packaged are collected, so each lookup below covers just
        // the visible page.
        List<Object> pkIdList = event.getPageData().stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());
        // Re-reads those whitelist rows with their employee field, so each row can be tied to its
        // employee.
        DynamicObject[] whiteList = WHITE_LIST_QUERY_SERVICE.getWhiteListInfo("employee", new QFilter("id", "in", pkIdList).toArray());
        List<Long> employeeIds = Arrays.stream(whiteList).map(whiList -> whiList.getLong("employee.id")).collect(Collectors.toList());
        // Maps employee id to whitelist row id, keeping the first row on a clash. For example,
        // rows 10 and 11 for employee 7 give {7: 10}, so row 11 gets no relation and its name
        // cells keep their default values.
        Map<Long, Object> idEmpIdMap = Arrays.stream(whiteList).collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("employee.id"), DataEntityBase::getPkValue, (v1, v2) -> v1));
        DynamicObject[] empPosOrgRel = MSGWHITELISTDOMAINSERVICE.getEmpposorgrelByEmployeeIds(employeeIds);
        for (DynamicObject empPosOrg : empPosOrgRel) {
            // Relations whose employee has no mapped row are skipped. If one employee has several
            // relations, the last one in the returned array wins because put overwrites.
            if (idEmpIdMap.get(empPosOrg.getLong("employee.id")) != null) {
                // The key is stored as Long. The lookup in packageData passes the row's primary
                // key as Object, so it only matches when that key is a Long of equal value.
                empExpMap.put((Long) idEmpIdMap.get(empPosOrg.getLong("employee.id")), empPosOrg);
            }
        }
    }

    @Override
    public void packageData(PackageDataEvent pkd) {
        super.packageData(pkd);
        // The event source is the column being packaged; its field key decides which name from the
        // relation record is shown.
        final AbstractColumnDesc columnDesc = (AbstractColumnDesc) pkd.getSource();
        String fieldKey = columnDesc.getFieldKey();
        // Each branch looks up the row's relation record and displays the matching name field.
        // When no record exists, setFormatValue is not called and the cell keeps its default
        // value.
        if (HRStringUtils.equals("company", fieldKey)) {
            Object pkValue = pkd.getRowData().getPkValue();
            DynamicObject empExpObj = empExpMap.get(pkValue);
            Optional.ofNullable(empExpObj).ifPresent(dynamicObject -> pkd.setFormatValue(empExpObj.getString("company.name")));
        } else if (HRStringUtils.equals("depemp", fieldKey)) {
            Object pkValue = pkd.getRowData().getPkValue();
            DynamicObject empExpObj = empExpMap.get(pkValue);
            Optional.ofNullable(empExpObj).ifPresent(dynamicObject -> pkd.setFormatValue(empExpObj.getString("adminorg.name")));
        } else if (HRStringUtils.equals("position", fieldKey)) {
            Object pkValue = pkd.getRowData().getPkValue();
            DynamicObject empExpObj = empExpMap.get(pkValue);
            Optional.ofNullable(empExpObj).ifPresent(dynamicObject -> pkd.setFormatValue(empExpObj.getString("position.name")));
        } else if (HRStringUtils.equals("stdposition", fieldKey)) {
            Object pkValue = pkd.getRowData().getPkValue();
            DynamicObject empExpObj = empExpMap.get(pkValue);
            Optional.ofNullable(empExpObj).ifPresent(dynamicObject -> pkd.setFormatValue(empExpObj.getString("stdposition.name")));
        } else if (HRStringUtils.equals("job", fieldKey)) {
            Object pkValue = pkd.getRowData().getPkValue();
            DynamicObject empExpObj = empExpMap.get(pkValue);
            Optional.ofNullable(empExpObj).ifPresent(dynamicObject -> pkd.setFormatValue(empExpObj.getString("job.name")));
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        if ("tbladd".equals(itemKey)) {
            // The add permission is checked before the picker opens. The same permission item is
            // checked again in closedCallBack.
            boolean hasPerm = checkPermission("soebs_msgwhitelist", "47156aff000000ac");
            if (!hasPerm) {
                String noAuthority = ResManager.loadKDString("无“消息白名单”的“新增”权限，请联系管理员。",
                        "MessageWhiteListPlugin_0",
                        "sihc-soebs-formplugin");
                this.getView().showErrorNotification(noAuthority);
                // The same text is written to the operation log as a multilingual entry, besides
                // being shown to the user.
                MultiLangEnumBridge failMsg = new MultiLangEnumBridge("无“消息白名单”的“新增”权限，请联系管理员。",
                        "MessageWhiteListPlugin_0",
                        "sihc-soebs-formplugin");
                MSGWHITELISTDOMAINSERVICE.addLogInfo("soebs_msgwhitelist", failMsg);
            } else {
                // The picker closes back with actionId EMPLOYEE_CALL_BACK, which closedCallBack
                // uses to recognise it.
                ListShowParameter employeeShowParam = getEmployeeShowParam(new CloseCallBack(this, EMPLOYEE_CALL_BACK));
                this.getView().showForm(employeeShowParam);
            }
            // The default tbladd action is cancelled in both branches, so only the error path or
            // the picker runs.
            evt.setCancel(true);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String key = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Null return data means the picker was closed without a selection, and nothing happens.
        if (EMPLOYEE_CALL_BACK.equals(key) && returnData != null) {
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
            // Each selected primary key is cast to Long as an employee id; a key of any other type
            // throws ClassCastException.
            List<Long> employeeIds = selectedRows.stream().map(selectRow -> (Long) selectRow.getPrimaryKeyValue()).
                    collect(Collectors.toList());
            // The permission is checked again at save time, not only at click time.
            boolean hasPerm = checkPermission("soebs_msgwhitelist", "47156aff000000ac");
            if (!hasPerm) {
                String noAuthority = ResManager.loadKDString("无“消息白名单”的“新增”权限，请联系管理员。",
                        "MessageWhiteListPlugin_0",
                        "sihc-soebs-formplugin");
                this.getView().showErrorNotification(noAuthority);
                MultiLangEnumBridge failMsg = new MultiLangEnumBridge("无“消息白名单”的“新增”权限，请联系管理员。",
                        "MessageWhiteListPlugin_0",
                        "sihc-soebs-formplugin");
                MSGWHITELISTDOMAINSERVICE.addLogInfo("soebs_msgwhitelist", failMsg);
                return;
            }
            addEmpPerOperate(getView(), employeeIds);
            // Refreshing reloads the list, so saved rows appear and beforePackageData rebuilds
            // empExpMap for the new page.
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 保存表单数据
     *
     * @param employeeIds 人员ids
     */
    public void saveFilPersonInfo(List<Long> employeeIds) {
        // Builds one new row per employee id and saves them all in a single save call. An empty
        // list saves an empty array.
        Map<Long, Long> matchedPersonMap = new HashMap<>(employeeIds.size());
        Map<Long, DynamicObject> matchEmpPosOrgRelMap = new HashMap<>(16);
        Map<Long, Set<Long>> paramMap = new HashMap<>(16);
        assemblyPerParam(employeeIds, matchedPersonMap, matchEmpPosOrgRelMap, paramMap);
        List<DynamicObject> filingPerInfo = new ArrayList<>(employeeIds.size());
        Collection<Long> personIds = matchedPersonMap.values();
        // personMap maps person id to person index id. cadreMap is read by person id when each row
        // is built.
        Map<Long, Long> personMap = MSGWHITELISTDOMAINSERVICE.getPersonIndexId(personIds);
        Map<Long, Long> cadreMap = MSGWHITELISTDOMAINSERVICE.getCadreFileId(personMap);

        for (Long employeeId : employeeIds) {
            // Every employee yields a row, even with no matched person; person and personindexid
            // are then set to null.
            setFilPerInfoDynObj(matchedPersonMap, matchEmpPosOrgRelMap, cadreMap, null, "1",
                    filingPerInfo, employeeId, personMap);
        }
        msgWhiteListServiceHelper.save(filingPerInfo.toArray(new DynamicObject[0]));
    }

    public void setFilPerInfoDynObj(Map<Long, Long> matchedPersonMap, Map<Long, DynamicObject> matchEmpPosOrgRelMap,
                                    Map<Long, Long> cadreMap, Long recPersonTypeId, String entryMethod,
                                    List<DynamicObject> filingPers, Long employeeId, Map<Long, Long> personMap) {
        DynamicObject filingPer = msgWhiteListServiceHelper.generateEmptyDynamicObject();
        // The person comes from matchedPersonMap, and the index id is looked up through that
        // person id.
        filingPer.set("person", matchedPersonMap.get(employeeId));
        filingPer.set("personindexid", personMap.get(matchedPersonMap.get(employeeId)));
        filingPer.set("employee", employeeId);
        DynamicObject empPosOrgRel = matchEmpPosOrgRelMap.get(employeeId);
        if (empPosOrgRel != null) {
            // Only the relation's id is stored; without a relation the field is left unset.
            filingPer.set("empposorgrel", empPosOrgRel.getLong("id"));
        }
        Long cadreFileId = cadreMap.get(matchedPersonMap.get(employeeId));
        if (cadreFileId != null) {
            filingPer.set("cadrefile", cadreFileId);
        }
        // Each new row gets status C, enable 1 and the current user as creator.
        filingPer.set("status", "C");
        filingPer.set("enable", "1");
        filingPer.set("creator", UserServiceHelper.getCurrentUserId());
        filingPers.add(filingPer);
    }

    /**
     * 组装入库参数
     *
     * @param employeeIds          人员ids
     * @param matchedPersonMap     个人人员匹配map
     * @param matchEmpPosOrgRelMap 人员任职经历map
     * @param paramMap             行政组织与业务类型的映射
     */
    private void assemblyPerParam(List<Long> employeeIds, Map<Long, Long> matchedPersonMap,
                                  Map<Long, DynamicObject> matchEmpPosOrgRelMap, Map<Long, Set<Long>> paramMap) {
        // 查询匹配个人
        DynamicObject[] allDepEmp = MSGWHITELISTDOMAINSERVICE.getEmpMatchDep(new QFilter("employee.id", "in", employeeIds));
        // A later record for the same employee overwrites an earlier one, so the last person
        // returned wins.
        for (DynamicObject depEmp : allDepEmp) {
            long employeeId = depEmp.getLong("employee.id");
            long personId = depEmp.getLong("person.id");
            matchedPersonMap.put(employeeId, personId);
        }
        // 任职经历
        DynamicObject[] empPosOrgRel = MSGWHITELISTDOMAINSERVICE.getEmpposorgrelByEmployeeIds(employeeIds);
        for (DynamicObject empPosOrg : empPosOrgRel) {
            // Each admin org maps to a one-element set holding BIZ_TYPE. matchEmpPosOrgRelMap
            // keeps the last relation returned for each employee.
            paramMap.put(empPosOrg.getLong("adminorg.id"), Collections.singleton(HRCSRpcConstants.BIZ_TYPE));
            matchEmpPosOrgRelMap.put(empPosOrg.getLong("employee.id"), empPosOrg);
        }
    }

    /**
     * 权限校验
     *
     * @param pageNum  页面标识
     * @param permItem 权限项
     * @return 是否存在该权限
     */
    public boolean checkPermission(String pageNum, String permItem) {
        // Checks the current request user against the soebs app for the given page and permission
        // item.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "soebs", pageNum, permItem);
    }

    /**
     * 获取人员f7弹窗
     */
    public ListShowParameter getEmployeeShowParam(CloseCallBack closeCallBack) {
        // The second argument enables multiple selection, which is why the callback handles a
        // collection of rows.
        ListShowParameter para = ShowFormHelper.createShowListForm("hrpi_employeef7query",
                true);
        para.setCloseCallBack(closeCallBack);
        // The form id and bill form id are replaced after creation, so the picker uses these forms
        // rather than the one named above.
        para.setFormId("hrcs_querylistf7");
        para.setBillFormId("hrpi_employeef7redlist");
        para.setShowApproved(true);
        para.setShowUsed(true);
        para.setCustomParam("listmodel", "list");
        para.setCustomParam("nameKey", "person.name");
        para.setCustomParam("numberKey", "person.number");
        //已在白名单中的人员id列表
        DynamicObject[] filPersonInfo = MSGWHITELISTDOMAINSERVICE.getMsgWhiteListInfo();
        // Whitelist rows without an employee are skipped; the rest give the ids to hide from the
        // picker.
        List<Long> employeeIds = Arrays.stream(filPersonInfo).filter(filPerson -> filPerson.get("employee") != null)
                .map(filPer -> filPer.getDynamicObject("employee").getLong("id")).collect(Collectors.toList());
        // The filter is added only when the list is non-empty, so a "not in" with an empty list is
        // never built.
        if (employeeIds.size() != 0) {
            QFilter qFilter = new QFilter("id", "not in", employeeIds);
            para.getListFilterParameter().getQFilters().add(qFilter);
        }
        return para;
    }

    /**
     * 保存入库 and 提示
     *
     * @param view        view
     * @param employeeIds 人员ids
     */
    public void addEmpPerOperate(IFormView view, List<Long> employeeIds) {
        // Finds the whitelist rows that already exist for the selected employees.
        DynamicObject[] empFilPersonInfos = MSGWHITELISTDOMAINSERVICE.getMsgWhiteListInfos(employeeIds);
        // There are three outcomes. If none of them exist, all are saved. If a single selected
        // employee already exists, an error naming the person is shown and nothing is saved.
        // Otherwise the duplicates are removed, the rest are saved, and a summary is shown.
        if (empFilPersonInfos.length == 0) {
            saveFilPersonInfo(employeeIds);
            String successMsg = ResManager.loadKDString("新增成功。",
                    "MessageWhiteListPlugin_1",
                    "sihc-soebs-formplugin");
            view.showSuccessNotification(successMsg);
            MultiLangEnumBridge sucMsg = new MultiLangEnumBridge("新增成功。",
                    "MessageWhiteListPlugin_1",
                    "sihc-soebs-formplugin");
            MSGWHITELISTDOMAINSERVICE.addLogInfo("soebs_msgwhitelist", sucMsg);
        } else if (employeeIds.size() == 1) {
            // 单条提示已存在
            view.showErrorNotification((ResManager.loadKDString("%s在消息白名单列表中已存在，无法重复添加。",
                    "MessageWhiteListPlugin_2",
                    "sihc-soebs-formplugin",
                    empFilPersonInfos[0].getDynamicObject("employee").get("person.name"))));
            // The log records a generic failure text, not the person's name.
            MultiLangEnumBridge failMsg = new MultiLangEnumBridge("新增失败。",
                    "MessageWhiteListPlugin_5",
                    "sihc-soebs-formplugin");
            MSGWHITELISTDOMAINSERVICE.addLogInfo("soebs_msgwhitelist", failMsg);
        } else {
            //总数
            int totalCount = employeeIds.size();
            //成功数量
            int successCount = employeeIds.size() - empFilPersonInfos.length;
            // The summary uses the total and the success count. For example, 5 selected with 2
            // already listed gives total 5, 3 succeeded and 2 failed. If every selected employee
            // exists, the success count is 0 and an empty list is saved.
            String headMess = getPartSuccessMsg(employeeIds.size(), ResManager.loadKDString("新增",
                    "MessageWhiteListPlugin_3",
                    "sihc-soebs-formplugin"), successCount);
            List<Long> employeeRepIds = new ArrayList<>(empFilPersonInfos.length);
            List<String> errorMsg = new ArrayList<>(empFilPersonInfos.length);
            for (DynamicObject dynObj : empFilPersonInfos) {
                if (dynObj.get("employee") != null) {
                    // 移除存在的人员
                    employeeRepIds.add(dynObj.getLong("employee.id"));
                    errorMsg.add(ResManager.loadKDString("%s在消息白名单列表中已存在，无法重复添加。",
                            "MessageWhiteListPlugin_2",
                            "sihc-soebs-formplugin",
                            dynObj.getDynamicObject("employee").get("person.name")));
                }
            }
            // Removes the duplicates from the caller's list in place, so the list passed in must
            // be modifiable and loses those ids.
            employeeIds.removeAll(employeeRepIds);
            //保存可入库的数据
            saveFilPersonInfo(employeeIds);
            // The per-person error lines are passed as the errorMsg parameter under the summary
            // title, with the window title hidden.
            FormShowParameter formShowParameter = generateBosOperationResultFormShowParam(headMess, errorMsg, false);
            view.showForm(formShowParameter);
            // The log gets the unformatted template, while the counts and operation name are
            // passed separately to addPartSucLogInfo.
            MultiLangEnumBridge partSuccessMsg = getPartSuccessMsg();
            MSGWHITELISTDOMAINSERVICE.addPartSucLogInfo("soebs_msgwhitelist", partSuccessMsg, totalCount,
                    ResManager.loadKDString("新增",
                            "MessageWhiteListPlugin_3",
                            "sihc-soebs-formplugin"), successCount);
        }
    }

    /**
     * 获取部分成功信息
     *
     * @param totalCount       总数
     * @param operationName    操作名称
     * @param operationSuccess 成功数量
     * @return 信息
     */
    public String getPartSuccessMsg(Integer totalCount, String operationName, Integer operationSuccess) {
        // The failed count is derived as total minus success. Both Integer arguments are unboxed,
        // so a null value throws NullPointerException.
        return String.format(ResManager.loadKDString("共%s条单据，%s成功%s条，失败%s条。",
                "MessageWhiteListPlugin_4",
                "sihc-soebs-formplugin"), totalCount, operationName, operationSuccess, totalCount - operationSuccess);
    }

    public MultiLangEnumBridge getPartSuccessMsg() {
        // Same resource key as the formatted summary, but the placeholders are left unfilled for
        // the log call.
        return new MultiLangEnumBridge("共%s条单据，%s成功%s条，失败%s条。",
                "MessageWhiteListPlugin_4",
                "sihc-soebs-formplugin");
    }

    /**
     * 生成抬头错误展示表单
     *
     * @param titleMsg  标题
     * @param errorMsg  错误信息
     * @param showTitle 展示标题标识
     * @return 参数
     */
    public FormShowParameter generateBosOperationResultFormShowParam(Object titleMsg, Object errorMsg,
            boolean showTitle) {
        FormShowParameter bosOperationResultFormShowParam = new FormShowParameter();
        bosOperationResultFormShowParam.setFormId("bos_operationresult");
        bosOperationResultFormShowParam.setShowTitle(showTitle);
        bosOperationResultFormShowParam.setCustomParam("title", titleMsg);
        bosOperationResultFormShowParam.setCustomParam("errorMsg", errorMsg);
        // Opened as a modal window, so the user must close the result form before returning to the
        // list.
        bosOperationResultFormShowParam.getOpenStyle().setShowType(ShowType.Modal);
        return bosOperationResultFormShowParam;
    }
}
