/*
 * Checks the rows of an imported sheet that add people to a research task and writes a row-level
 * error to the ImportLog for each failed check. validate first gathers context once per call: the
 * admin orgs the current user may use, whether the user may modify research tasks, and the
 * employee ids allowed under an admin org held in the local cache. It then walks each row through
 * a fixed order of checks: permission, employee number, work start date, employee lookup,
 * departure filter, duplicates in the sheet, reporting in progress, existing membership,
 * management scope, then the main position and its admin org. Ids passed to the constructor seed
 * the set of people already on the task.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchtask.validator;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hrmp.hies.entry.core.validate.AbstractEntryValidateHandler;
import kd.sihc.soebs.business.application.external.AuthorityExternalService;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.application.service.bakcadre.BakEmployeeApplicationService;
import kd.sihc.soebs.business.domain.bakcadre.HRCSEmployeeDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.LocalCacheUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * @description:导入校验器
 */
public class AddPersonValidator extends AbstractEntryValidateHandler {

    /**
     * These services are static, so every instance shares them, and ServiceFactory resolves them
     * once when the class loads.
     */
    private static final HRCSEmployeeDomainService service = ServiceFactory.getService(HRCSEmployeeDomainService.class);
    private static final BakEmployeeApplicationService bakEmployeeApplicationService = ServiceFactory.getService(BakEmployeeApplicationService.class);
    private static final ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);
    /**
     * Ids of people already on the task. They are copied into dataSet at the start of each
     * validate call so that rows can be matched against stored members; null or empty is accepted
     * and seeds nothing.
     */
    private final List<Long> dynamicObjectCollection;
    private static final Log LOG = LogFactory.getLog(AddPersonValidator.class);
    public AddPersonValidator(List<Long> dynamicObjectCollection) {
        this.dynamicObjectCollection = dynamicObjectCollection;
    }

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        // Reports this handler to the import framework under the BEFORE validator order.
        return ValidatorOrderEnum.BEFORE;
    }

    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog log) {
        // For a null or empty list nothing is logged and no service or permission call is made.
        if (!CollectionUtils.isEmpty(billDataList)) {
            //查询当前用户有权限的行政组织
            Object[] params = new Object[]{RequestContext.get().getCurrUserId(), "soecadm", "soebs_researchplan", "47150e89000000ac", "adminorg", new HashMap<>()};
            // The result gives both an explicit org id list and an all-orgs flag; the two are
            // combined in the last check of each row.
            AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getUserAdminOrgsF7(params);
            LOG.info("AddPersonValidator.openAdmainOrgF7  authorizedAdminOrgs -> {}", authorizedAdminOrgs);
            List<Long> userAdminOrgIdList = authorizedAdminOrgs.getHasPermOrgs();
            long currUserId = RequestContext.get().getCurrUserId();
            //判断是否有调研任务的修改权限
            boolean permission = PermissionServiceHelper.checkPermission(currUserId, "soecadm", "soebs_researchtask", "4715a0df000000ac");
            //工号列表，用于过滤
            List<String> employeeNums = billDataList.stream().map(billNoObjz -> String.valueOf(((JSONObject) billNoObjz.getData().get("addpersonentity")).get("addnumberimport"))).collect(Collectors.toList());
            // Starts empty and is only replaced when a Long admin org id is cached; while it is
            // empty every row fails the management-scope check further down.
            List<Long> hasPermissionEmployeeNumMap = Lists.newArrayListWithCapacity(0);
            if (!employeeNums.isEmpty()) {
                // 按缓存的行政组织匹配有权限的人员
                Object adminOrgId = LocalCacheUtils.createCache().get("ResearcherEntryImportEdit_"+currUserId);
                if (!Objects.isNull(adminOrgId) && adminOrgId instanceof Long) {
                    // Employee ids matched by the data rule for the cached admin org become the
                    // permitted list for the management-scope check.
                    hasPermissionEmployeeNumMap = bakEmployeeApplicationService.matchDataRuleIncludesub((Long)adminOrgId);
                }

            }

            //以下两个集合所有数据应当互斥，否则存在重复数据。
            // 当前数据库中所有数据集合
            Set<Long> dataSet = Sets.newHashSetWithExpectedSize(16);
            // 导入数据集合
            Set<Long> excelSet = Sets.newHashSetWithExpectedSize(16);

            //数据集构建
            if (!HRObjectUtils.isEmpty(dynamicObjectCollection) && !dynamicObjectCollection.isEmpty()) {
                // Stored members go in first, so the membership check can detect rows that repeat
                // them.
                for(Long d : dynamicObjectCollection){
                    dataSet.add(d);
                }
            }


            // Each failed check logs one entry for the row's sheet and index range. Most then skip
            // the row with continue, but the existing-member and main-position org checks do not,
            // so one row can collect more than one entry.
            for (ImportBillData billData : billDataList) {
                //导入数据
                if(!permission){
                    //不含调研任务的权限
                    log.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), ResManager.loadKDString("无调研任务的修改权限。", "ImportAddPersonPlugin_0", "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }

                //导入信息
                JSONObject data = billData.getData();
                JSONObject addpersonentity = (JSONObject) data.get("addpersonentity");
                Object employeeNumberValue = addpersonentity.get("addnumberimport");
                // A null value stays null rather than becoming the text "null", so the emptiness
                // check below catches it.
                String employeeNumber = employeeNumberValue == null ? null : String.valueOf(employeeNumberValue);
                // Catches null and the empty string but not a value made only of spaces.
                if (StringUtils.isEmpty(employeeNumber)) {
                    // 未识别到“工号”，请重新填写。
                    log.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), ResManager.loadKDString("未识别到“工号”，请重新填写。", "ImportAddPersonPlugin_1", "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }
                Object eStartDate = addpersonentity.get("addworkstartdate");
                if(Objects.isNull(eStartDate)){
                    log.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), ResManager.loadKDString("未识别到“用工开始日期”，请重新填写。", "ImportAddPersonPlugin_2", "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }
                Date workstartdate ;
                try {
                    // A value that does not match the pattern throws ParseException and gets the
                    // same message as a missing date.
                    workstartdate = HRDateTimeUtils.parseDate(String.valueOf(eStartDate), "yyyy-MM-dd");
                    // The upper bound is built again for each row; a start date later than it is
                    // treated as unrecognised.
                    final Date max = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2999-12-31 23:59:59");
                    if (workstartdate.after(max)) {
                        log.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), ResManager.loadKDString("未识别到“用工开始日期”，请重新填写。", "ImportAddPersonPlugin_2", "sihc_soebs_formplugin", new Object[0]));
                        continue;
                    }
                } catch (ParseException e) {
                    log.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), ResManager.loadKDString("未识别到“用工开始日期”，请重新填写。", "ImportAddPersonPlugin_2", "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }

                // The lookup needs both the number and the start date, so a correct number with
                // the wrong date is reported as a missing person.
                DynamicObject employee = service.queryEmployee(employeeNumber, workstartdate);
                if(HRObjectUtils.isEmpty(employee)){
                    // 人员不存在，请核对工号和用工开始日期
                    log.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), ResManager.loadKDString("人员不存在，请核对工号和用工开始日期。", "ImportAddPersonPlugin_4", "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }
                long employeeId = employee.getLong("id"); //人员id

                // A true result means the employee is excluded and the row is reported as not
                // existing or departed.
                if (bakEmployeeApplicationService.filterEmployee(employeeId)) {
                    // 人员不存在或已离职，请核实数据。
                    log.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), ResManager.loadKDString("人员不存在或已离职，请核实数据。",
                        "ResPlanPermissionValidator_10",
                        "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }

                // The id goes into excelSet before the later checks run. A first row that fails
                // later still blocks its repeats, and each repeat gets only the duplicate message.
                if(excelSet.contains(employeeId)){
                    // 存在重复人员数据，请核对引入表数据
                    log.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), ResManager.loadKDString("存在重复人员数据，请核对引入表数据。",
                        "PermissionValidator_9",
                        "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }else{
                    excelSet.add(employeeId);
                }

                //校验导入人员是否正在呈报
                Boolean inWay = researcherDomainService.validateInWay(employeeId);
                // Checked only for the first row of each id in the sheet, because repeats stop at
                // the duplicate check.
                if(inWay){
                    //调研人员正在呈报
                    log.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), ResManager.loadKDString("调研人员正在呈报中，请移除后重新导入。", "ImportAddPersonPlugin_5", "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }
                // add returns false when the id is already a stored member. The row is logged but
                // not skipped, so it still goes through the scope and position checks.
                if(!dataSet.add(employeeId)){
                    //调研人员已存在
                    log.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), ResManager.loadKDString("调研人员已存在。", "ImportAddPersonPlugin_6", "sihc_soebs_formplugin", new Object[0]));
                }
                // For example, if the cached data rule yields ids 1001 and 1002 and this row
                // resolves to 1003, the row is rejected and skipped.
                if(hasPermissionEmployeeNumMap.isEmpty() || !hasPermissionEmployeeNumMap.contains(employeeId)){ // 不在权限范围内
                    // 调研人员不在人事管理范围内，请核对人员数据。
                    log.writeRowLog(
                        billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                        ResManager.loadKDString("调研人员不在人事管理范围内，请核对人员数据。",
                            "ImportAddPersonPlugin_7",
                            "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }
                // 判断任职经历
                DynamicObject[] queryMainPosByEmployees = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Lists.newArrayList(employeeId));
                if (ArrayUtils.isEmpty(queryMainPosByEmployees)) {
                    // 无有效任职经历，请核实数据。
                    log.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), ResManager.loadKDString("无有效任职经历，请核实数据。",
                        "ResPlanPermissionValidator_8",
                        "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }
                // Only the first returned main position is used to find the admin org.
                DynamicObject queryMainPosByEmployee = queryMainPosByEmployees[0];
                long adminOrgId = queryMainPosByEmployee.getLong("adminorg.id");

                // The row passes if its main-position admin org is in the user's list, or if the
                // user holds permission over all orgs. Otherwise it is logged; as the last check,
                // no continue is needed.
                if (!(userAdminOrgIdList.contains(adminOrgId) || authorizedAdminOrgs.isHasAllOrgPerm())){ // 主任职行政组织不在用户权限范围内
                    log.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), ResManager.loadKDString("调研人员不在权限范围内，请核实数据。",
                        "ResPlanPermissionValidator_11",
                        "sihc_soebs_formplugin", new Object[0]));
                }
            }
        }
    }
}
