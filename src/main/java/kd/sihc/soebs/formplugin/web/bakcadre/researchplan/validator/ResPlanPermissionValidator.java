/*
 * Checks each row imported into a research plan's personnel entry, writing a row log message and
 * moving to the next row at the first failed check. Each call checks the user's permission once
 * and fetches the admin orgs the user may access once. It also seeds a set with the employee ids
 * already on the plan. Each row then passes through checks in turn: number and start date present,
 * date parse, employee lookup, excluded-employee filter, report-in-progress check, main position,
 * org scope, duplicate, and size limit. The set is shared by all rows, so an employee taken
 * earlier in the file, or already on the plan, is reported as a duplicate.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchplan.validator;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * @description: 调研方案-人员导入权限及数据校验类
 */
public class ResPlanPermissionValidator extends AbstractEntryValidateHandler {
    /**
     * Looked up once when the class loads and shared by every instance.
     */
    private static final HRCSEmployeeDomainService service = (HRCSEmployeeDomainService) ServiceFactory.getService(HRCSEmployeeDomainService.class);
    private static final ResearcherDomainService researcherDomainService = (ResearcherDomainService) ServiceFactory.getService(ResearcherDomainService.class);
    private static final BakEmployeeApplicationService bakEmployeeApplicationService = (BakEmployeeApplicationService) ServiceFactory.getService(BakEmployeeApplicationService.class);

    /**
     * Entries already on the plan, possibly null or empty; their employee ids seed the duplicate
     * set in validate.
     */
    private final DynamicObjectCollection dynamicObjectCollection;

    private static final Log LOG = LogFactory.getLog(ResPlanPermissionValidator.class);

    public ResPlanPermissionValidator(DynamicObjectCollection dynamicObjectCollection) {
        this.dynamicObjectCollection = dynamicObjectCollection;
}

    /**
     * Returns BEFORE, the slot the import framework uses to order this handler among its
     * validators.
     */
    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.BEFORE;
    }


    /**
     * Does nothing when the list is null or empty, so no service or permission call is made.
     */
    @Override
    public void validate(List<ImportBillData> list, ImportLog importLog) {
        if(!CollectionUtils.isEmpty(list)) {
            long currUserId = RequestContext.get().getCurrUserId();
            // Checked once per call. When false, every row gets the same no-permission message and
            // no other check runs for it.
            boolean permission = PermissionServiceHelper.checkPermission(currUserId, "soecadm", "soebs_researchplan", "4715a0df000000ac");
            // Starts empty; it is replaced by the set built from existing entries when there are
            // any.
            Set<Long> excelSet = Sets.newHashSetWithExpectedSize(16);
            if(!HRObjectUtils.isEmpty(dynamicObjectCollection) && !dynamicObjectCollection.isEmpty()){
               // Each existing entry contributes its impemployee.id. The set starts at capacity 0
               // and grows as rows are added in the loop.
               excelSet = dynamicObjectCollection.stream().map(entry -> entry.getLong("impemployee.id"))
                        .collect(Collectors.toCollection(()-> Sets.newHashSetWithExpectedSize(0)));
            }
            // Arguments for the org query: current user, app, entity, a permission item, the
            // "adminorg" field, and an empty map as the last argument.
            Object[] params = {RequestContext.get().getCurrUserId(),
                    "soecadm", "soebs_researchplan", "47150e89000000ac", "adminorg", new HashMap<>()};
            AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getUserAdminOrgsF7(params);
            LOG.info("ResPlanPermissionValidator.openAdmainOrgF7  authorizedAdminOrgs -> {}",authorizedAdminOrgs);

            // Only consulted together with isHasAllOrgPerm below; all-org permission lets a row
            // pass even when its org is not in this list.
            List<Long> userAdminOrgIdList = authorizedAdminOrgs.getHasPermOrgs();
            for (ImportBillData billData : list) {
                if (!permission) {
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("无调研方案的修改权限。", "ResPlanPermissionValidator_0", "sihc_soebs_formplugin"));
                    continue;
                }
                JSONObject entityData = billData.getData();
                JSONObject rsrentity = (JSONObject) entityData.get("replanempentry");
                // A missing empnumber becomes "", so the isEmpty check below reports it, rather
                // than a "null" string being looked up.
                String employeeNumber = Objects.toString(rsrentity.get("empnumber"), "");

                if (StringUtils.isEmpty(employeeNumber)) {
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("未识别到“工号”，请重新填写。", "ResPlanPermissionValidator_1", "sihc_soebs_formplugin"));
                    continue;
                }

                Object eStartDate = rsrentity.get("startdate");
                if (Objects.isNull(eStartDate)) {
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("未识别到“用工开始日期”，请重新填写。", "ResPlanPermissionValidator_2", "sihc_soebs_formplugin"));
                    continue;
                }
                Date workstartdate;
                try {
                    // Only the yyyy-MM-dd pattern is accepted; any other text ends the row with
                    // the format message.
                    workstartdate = HRDateTimeUtils.parseDate(String.valueOf(eStartDate), "yyyy-MM-dd");
                } catch (ParseException e) {
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("“用工开始日期”格式不正确，请按yyyy-MM-dd格式填写。", "ResPlanPermissionValidator_3", "sihc_soebs_formplugin"));
                    continue;
                }
                // The employee is matched by number and work start date together. A number with
                // the wrong start date is reported as not found.
                DynamicObject employee = service.queryEmployee(employeeNumber, workstartdate);
                if (HRObjectUtils.isEmpty(employee)) {
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("人员不存在，请核对工号和用工开始日期。", "ResPlanPermissionValidator_4", "sihc_soebs_formplugin"));
                    continue;
                }
                long employeeId = employee.getLong("id");
                // A true result rejects the row with the "not found or departed" message.
                if (bakEmployeeApplicationService.filterEmployee(employeeId)) {
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("人员不存在或已离职，请核实数据。", "ResPlanPermissionValidator_10", "sihc_soebs_formplugin"));
                    continue;
                }

                // A true result means the employee is already in a report in progress, so the row
                // is rejected.
                Boolean inWay = researcherDomainService.validateInWay(employeeId);
                if (inWay) {
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("调研人员正在呈报中，请移除后重新导入。", "ResPlanPermissionValidator_5", "sihc_soebs_formplugin"));
                    continue;
                }

                DynamicObject[] queryMainPosByEmployees = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Lists.newArrayList(employeeId));
                if (ArrayUtils.isEmpty(queryMainPosByEmployees)) {
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("无有效任职经历，请核实数据。", "ResPlanPermissionValidator_8", "sihc_soebs_formplugin"));
                    continue;
                }

                // Only the first main position record decides the org scope check.
                DynamicObject queryMainPosByEmployee = queryMainPosByEmployees[0];
                long adminOrgId = queryMainPosByEmployee.getLong("adminorg.id");

                // Rejects the row only when the org is outside the permitted list and the user
                // lacks all-org permission.
                if(!userAdminOrgIdList.contains(adminOrgId) && !authorizedAdminOrgs.isHasAllOrgPerm()){
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("调研人员不在行政组织范围内，请核对人员数据。", "ResPlanPermissionValidator_9", "sihc_soebs_formplugin"));
                    continue;

                }

                // add returns false when the id came from an existing plan entry or an earlier row
                // in this call.
                if (!excelSet.add(employeeId)) {
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("存在重复人员数据，请核对引入表数据。", "ResPlanPermissionValidator_6", "sihc_soebs_formplugin"));
                    continue;
                }
                // Checked after the add, so the limit counts existing entries plus accepted rows.
                // Example: with 990 existing entries, the 11th new distinct employee makes the
                // size 1001 and is logged, as is each new one after it.
                if (excelSet.size() > 1000) {
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("调研人员最大支持引入1000人。", "ResPlanPermissionValidator_7", "sihc_soebs_formplugin"));
                }
            }
        }

    }
}
