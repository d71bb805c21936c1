/*
 * Checks each row of a researcher import before it is saved and writes row-level error messages to
 * the ImportLog instead of throwing. At the start of a batch, validate gathers the data every row
 * needs: the user's authorized admin orgs, one operation permission flag, the employee ids that
 * are already researchers, and the employee ids in the report org's scope (found through the
 * distributed cache). Each row then passes through a fixed chain of checks. Most failures log a
 * message and skip the rest of that row's checks. The six group-completeness checks and the two
 * scope checks only log a message and let the row go on. The static services are shared by every
 * instance.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher.validator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Validation handler that the import framework calls with the parsed rows. Each ImportBillData
 * carries a sheet name, a start and end index, and a JSON payload whose "rserentity" object holds
 * the row's fields.
 */
public class PermissionValidator extends AbstractEntryValidateHandler {

    /**
     * Used only to find an employee by employee number and employment start date.
     */
    private static final HRCSEmployeeDomainService service =
            (HRCSEmployeeDomainService) ServiceFactory.getService(HRCSEmployeeDomainService.class);

    /**
     * Supplies filterEmployee for the per-row status check. The scope lookup later fetches this
     * same service again from ServiceFactory rather than using this field.
     */
    private static final BakEmployeeApplicationService bakEmployeeApplicationService =
            (BakEmployeeApplicationService) ServiceFactory.getService(BakEmployeeApplicationService.class);

    /**
     * Gives the batch-wide list of existing researcher employees and the per-employee check for a
     * report that is still in progress.
     */
    private static final ResearcherDomainService researcherDomainService =
            (ResearcherDomainService) ServiceFactory.getService(ResearcherDomainService.class);

    private static final Log LOG = LogFactory.getLog(PermissionValidator.class);

    /**
     * Returning BEFORE puts this handler in the framework's BEFORE validation stage.
     */
    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.BEFORE;
    }

    /**
     * A null or empty list does nothing. Otherwise the batch-wide lookups below run once, and then
     * each row is checked in order. Within a row the order is: permission, employee number, start
     * date, optional date formats, group completeness, employee existence and status, in-progress
     * report, duplicate researcher, report scope, admin-org scope.
     */
    @Override
    public void validate(List<ImportBillData> list, ImportLog importLog) {
        if (!CollectionUtils.isEmpty(list)) {

            // Positional arguments for the admin-org lookup: the current user id, three fixed
            // identifiers, the field name "adminorg", and an empty map of extra parameters.
            Object[] params = new Object[]{RequestContext.get().getCurrUserId(),
                    "soecadm", "soebs_reportappr",
                    "47150e89000000ac", "adminorg", new HashMap<>()};
            // This result decides the last per-row check. A row passes it when the employee's
            // admin org is in getHasPermOrgs or when isHasAllOrgPerm is true.
            AuthorizedOrgResult authorizedAdminOrgs = AuthorityExternalService.getUserAdminOrgsF7(params);
            LOG.info("ResPlanPermissionValidator.openAdmainOrgF7  authorizedAdminOrgs -> {}", authorizedAdminOrgs);
            // Fetched once per batch and reused for every row's contains check.
            List<Long> userAdminOrgIdList = authorizedAdminOrgs.getHasPermOrgs();

            DistributeSessionlessCache distributeSessionlessCache = CacheFactory.getCommonCacheFactory()
                    .getDistributeSessionlessCache();
            long currUserId = RequestContext.get().getCurrUserId();
            // Reads the app id cached under a key built from the current user id. The same value
            // goes to both the permission check and the report-scope employee lookup.
            String appId = (String) distributeSessionlessCache.get(
                    "CURRENT_APPID_" + currUserId);
            // Computed once for the whole batch. When it is false, every row gets only the
            // no-permission message and none of its other checks run.
            boolean permission = PermissionServiceHelper.checkPermission(currUserId, appId,
                    "soebs_reportappr", "4715a0df000000ac");
            // 已有调研人员集合
            List<Long> employees = researcherDomainService.getExistingEmployee();
            // 获取所有通过工号的人员
            List<String> employeeNums = list.stream().map(billNoObjz -> {
                // This mapping gives one entry per row. String.valueOf turns a missing number into
                // the text "null", so the list is never shorter than the input.
                JSONObject rodata = billNoObjz.getData();
                JSONObject rserentity = (JSONObject) rodata.get("rserentity");
                return String.valueOf(rserentity.get("empnumber"));
            }).collect(Collectors.toList());
            // 获取所有权限人员
            List<Long> hasPermissionEmployeeNumMap = Lists.newArrayListWithCapacity(0);
            if (!employeeNums.isEmpty()) {
                // The report org id is cached as a string under a per-user key and converted with
                // Long.parseLong, so it must hold a decimal number.
                String reportId = (String) distributeSessionlessCache.get(
                        "REPORT_ORG_" + currUserId);
                if (!Objects.isNull(reportId)) {
                    hasPermissionEmployeeNumMap = ((BakEmployeeApplicationService) ServiceFactory.getService(
                            BakEmployeeApplicationService.class)).matchAuthorScopeEmployee(Long.parseLong(reportId),
                            appId);
                }
            }
            // 执行校验
            for (ImportBillData billData : list) {
                // 如果没有权限，跳过
                if (!permission) {
                    // The sheet name and the start and end indexes tell the import log which row
                    // the message belongs to.
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("无后备呈报的修改权限。", "PermissionValidator_1",
                                    "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }
                // 获取数据
                JSONObject entityData = billData.getData();
                JSONObject rsrentity = (JSONObject) entityData.get("rserentity");
                // getString returns null when the key is absent, and StringUtils.isEmpty treats
                // null and "" alike, so both count as a missing employee number.
                String employeeNumber = rsrentity.getString("empnumber");
                if (StringUtils.isEmpty(employeeNumber)) {
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("未识别到“工号”，请重新填写。", "PermissionValidator_4",
                                    "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }
                Object eStartDate = rsrentity.get("startdate");
                // The start date is required because it is the second key in the employee lookup
                // below.
                if (Objects.isNull(eStartDate)) {
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("未识别到“用工开始日期”，请重新填写。", "PermissionValidator_5",
                                    "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }
                Date workstartdate;
                try {
                    // Uses the one-argument parseDate. The parsed Date is kept for the employee
                    // query. A value it cannot parse logs a message and skips the row.
                    workstartdate = HRDateTimeUtils.parseDate(String.valueOf(eStartDate));
                } catch (ParseException e) {
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("用工开始日期时间转换异常，请检查日期格式。", "PermissionValidator_3",
                                    "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }

                // The five optional date fields (recomdate, appdate, remeettime, talkdate,
                // reviewdate) are parsed only to validate the "yyyy-MM-dd HH:mm:ss" format, and
                // the result is thrown away. Blank values are not checked. The first field that
                // fails logs the shared date-format message and skips the row, so later fields and
                // all remaining checks are not reported for that row.
                if (StringUtils.isNotEmpty(rsrentity.getString("recomdate"))) {
                    try {
                        HRDateTimeUtils.parseDate(rsrentity.getString("recomdate"), "yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        writeDateFormatLog(importLog, billData);
                        continue;
                    }
                }

                if (StringUtils.isNotEmpty(rsrentity.getString("appdate"))) {
                    try {
                        HRDateTimeUtils.parseDate(rsrentity.getString("appdate"), "yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        writeDateFormatLog(importLog, billData);
                        continue;
                    }
                }

                if (StringUtils.isNotEmpty(rsrentity.getString("remeettime"))) {
                    try {
                        HRDateTimeUtils.parseDate(rsrentity.getString("remeettime"), "yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        writeDateFormatLog(importLog, billData);
                        continue;
                    }
                }

                if (StringUtils.isNotEmpty(rsrentity.getString("talkdate"))) {
                    try {
                        HRDateTimeUtils.parseDate(rsrentity.getString("talkdate"), "yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        writeDateFormatLog(importLog, billData);
                        continue;
                    }
                }

                if (StringUtils.isNotEmpty(rsrentity.getString("reviewdate"))) {
                    try {
                        HRDateTimeUtils.parseDate(rsrentity.getString("reviewdate"), "yyyy-MM-dd HH:mm:ss");
                    } catch (ParseException e) {
                        writeDateFormatLog(importLog, billData);
                        continue;
                    }
                }

                // These six checks only write messages and never skip the row. A single row can
                // collect several completeness messages and still go on to the employee lookup and
                // scope checks.
                checkTrainTargetRequired(importLog, billData, rsrentity);
                checkRecomOrgTypeRequired(importLog, billData, rsrentity);
                checkMeetingTimeRequired(importLog, billData, rsrentity);
                checkTalkOpinionRequired(importLog, billData, rsrentity);
                checkReviewOpinionRequired(importLog, billData, rsrentity);
                checkResearchResultRequired(importLog, billData, rsrentity);

                // 用工号和用工开始日期查询人员
                DynamicObject employee = service.queryEmployee(employeeNumber, workstartdate);
                // HRObjectUtils.isEmpty covers a null result, meaning no employee matched this
                // number and start date.
                if (HRObjectUtils.isEmpty(employee)) {
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("人员不存在，请核对工号和用工开始日期。", "PermissionValidator_2",
                                    "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }
                // Every remaining check uses this id, not the employee number.
                long employeeId = employee.getLong("id");
                // 过滤在职、有效人员
                if (bakEmployeeApplicationService.filterEmployee(employeeId)) {
                    // A true result from filterEmployee rejects the row with the "not found or
                    // resigned" message.
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("人员不存在或已离职，请核实数据。", "ResPlanPermissionValidator_10",
                                    "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }
                // 后备人员不能处于呈报中状态（正在数据呈报中,请移除后重新导入）
                Boolean inWay = researcherDomainService.validateInWay(employeeId);
                // validateInWay returns a Boolean that is unboxed here. A row whose employee is in
                // a report still in progress is skipped.
                if (inWay) {
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("调研人员正在呈报中，请移除后重新导入。", "PermissionValidator_6",
                                    "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }
                // 已有调研人员集合
                if (!employees.isEmpty()) {
                    // The existing-researcher list is loaded once per batch, so two rows for the
                    // same new employee in one file both pass this check. contains compares boxed
                    // Long values with equals.
                    if (employees.contains(employeeId)) {
                        importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                                ResManager.loadKDString("调研人员已存在。", "PermissionValidator_7",
                                    "sihc_soebs_formplugin", new Object[0]));
                        continue;
                    }
                }
                // 判断是否有权限
                if (hasPermissionEmployeeNumMap == null || !hasPermissionEmployeeNumMap.contains(employeeId)) {
                    // There is no continue after this message, so an out-of-scope row still goes
                    // through the admin-org check and may get a second message.
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("调研人员不属于呈报单位范围内，请核对人员数据。", "PermissionValidator_8",
                                    "sihc_soebs_formplugin", new Object[0]));
                }
                // 判断行政组织
                DynamicObject[] queryMainPosByEmployees = SihcEmpPosOrgRelService.getInstance()
                        .queryMainPosByEmployee(Lists.newArrayList(new Object[]{Long.valueOf(employeeId)}));
                // An employee with no main position record is rejected, because the admin-org
                // check needs one.
                if (ArrayUtils.isEmpty(queryMainPosByEmployees)) {
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("无有效任职经历，请核实数据。",
                            "ResPlanPermissionValidator_8", "sihc_soebs_formplugin", new Object[0]));
                    continue;
                }
                // Only the first returned record is used to find the admin org.
                DynamicObject queryMainPosByEmployee = queryMainPosByEmployees[0];
                // Reads the id of the referenced admin org through the dotted property path.
                long adminOrgId = queryMainPosByEmployee.getLong("adminorg.id");
                // 判断行政组织是否在权限范围内
                if (!(userAdminOrgIdList.contains(adminOrgId) || authorizedAdminOrgs.isHasAllOrgPerm())) {
                    // Like the report-scope check, this only logs. It is the last check, so the
                    // loop simply moves to the next row.
                    importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(),
                            ResManager.loadKDString("调研人员不在权限范围内，请核实数据。",
                            "ResPlanPermissionValidator_11", "sihc_soebs_formplugin", new Object[0]));
                }
            }
        }
    }

    /**
     * The research conclusion becomes required only when other research-group fields are filled.
     * For example, if only groupopinion has text and researchresult is blank, the row gets message
     * 16. If the conclusion is filled, or every group field is empty, nothing is logged.
     */
    private void checkResearchResultRequired(ImportLog importLog, ImportBillData billData, JSONObject rsrEntity) {
        String researchResult = rsrEntity.getString("researchresult");
        if (StringUtils.isEmpty(researchResult)) {
            // 有不为空的数据，校验提示为必填项
            boolean hasData = false;
            // A reference field counts as filled only when its JSON object has an "id" key. An
            // object without an id counts as empty.
            JSONObject groupleader = rsrEntity.getJSONObject("groupleader");
            if (groupleader != null && groupleader.containsKey("id")) {
                hasData = true;
            }

            JSONArray groupmember = rsrEntity.getJSONArray("groupmember");
            // The member list counts as filled as soon as it has at least one element, whatever
            // the elements contain.
            if (groupmember != null && groupmember.size() > 0) {
                hasData = true;
            }

            String groupopinion = rsrEntity.getString("groupopinion");
            if (StringUtils.isNotEmpty(groupopinion)) {
                hasData = true;
            }

            String rereportdesc = rsrEntity.getString("rereportdesc");
            if (StringUtils.isNotEmpty(rereportdesc)) {
                hasData = true;
            }

            if (hasData) {
                this.writeRowLog(billData, importLog,
                        ResManager.loadKDString("请按要求填写调研结论。", "PermissionValidator_16",
                            "sihc_soebs_formplugin", new Object[0]));
            }
        }
    }

    /**
     * The review opinion becomes required when reviewdate, reviwer or reviewillustrate is filled.
     * If all three are empty, or the opinion is present, nothing is logged.
     */
    private void checkReviewOpinionRequired(ImportLog importLog, ImportBillData billData, JSONObject rsrEntity) {
        String reviewOpinion = rsrEntity.getString("reviewopinion");
        if (StringUtils.isEmpty(reviewOpinion)) {
            // 有不为空的数据，校验提示为必填项
            boolean hasData = false;

            // getDate returns null for an absent key, which counts as not filled.
            Date reviewdate = rsrEntity.getDate("reviewdate");
            if (reviewdate != null) {
                hasData = true;
            }

            // The key is read exactly as "reviwer". A reviewer stored under any other spelling is
            // not seen here.
            JSONObject reviwer = rsrEntity.getJSONObject("reviwer");
            if (reviwer != null && reviwer.containsKey("id")) {
                hasData = true;
            }

            String reviewillustrate = rsrEntity.getString("reviewillustrate");
            if (StringUtils.isNotEmpty(reviewillustrate)) {
                hasData = true;
            }
            if (hasData) {
                this.writeRowLog(billData, importLog,
                        ResManager.loadKDString("请按要求填写结论性意见。", "PermissionValidator_15",
                            "sihc_soebs_formplugin", new Object[0]));
            }
        }
    }

    /**
     * The talk opinion becomes required when talkdate, talklocation or talkillustrate is filled.
     * For example, a row with only a talk location and no opinion gets message 14.
     */
    private void checkTalkOpinionRequired(ImportLog importLog, ImportBillData billData, JSONObject rsrEntity) {
        String talkOpinion = rsrEntity.getString("talkopinion");
        if (StringUtils.isEmpty(talkOpinion)) {
            // 有不为空的数据，校验提示为必填项
            boolean hasData = false;
            Date talkdate = rsrEntity.getDate("talkdate");
            if (talkdate != null) {
                hasData = true;
            }

            String talkLocation = rsrEntity.getString("talklocation");
            if (StringUtils.isNotEmpty(talkLocation)) {
                hasData = true;
            }

            String talkillustrate = rsrEntity.getString("talkillustrate");
            if (StringUtils.isNotEmpty(talkillustrate)) {
                hasData = true;
            }
            if (hasData) {
                this.writeRowLog(billData, importLog,
                        ResManager.loadKDString("请按要求填写谈话意见。", "PermissionValidator_14",
                            "sihc_soebs_formplugin", new Object[0]));
            }
        }
    }

    /**
     * The meeting date and conclusion are both required once any meeting field is filled, and each
     * missing one gets its own message. For example, a date with no conclusion logs only message
     * 13. A subject alone logs both 12 and 13. All fields empty logs nothing.
     */
    private void checkMeetingTimeRequired(ImportLog importLog, ImportBillData billData, JSONObject rsrEntity) {
        Date meetingTime = rsrEntity.getDate("remeettime");
        String meetingConclusion = rsrEntity.getString("remeetconclusion");
        if (meetingTime == null || StringUtils.isEmpty(meetingConclusion)) {
            // 有不为空的数据，校验提示为必填项
            boolean hasData = false;
            String remeetSubjcet = rsrEntity.getString("remeetsubjcet");
            if (StringUtils.isNotEmpty(remeetSubjcet)) {
                hasData = true;
            }

            String remeetLocation = rsrEntity.getString("remeetlocation");
            if (StringUtils.isNotEmpty(remeetLocation)) {
                hasData = true;
            }

            String remeetilluStrate = rsrEntity.getString("remeetillustrate");
            if (StringUtils.isNotEmpty(remeetilluStrate)) {
                hasData = true;
            }

            // Having one of the two required fields filled also counts as meeting data, so the
            // missing other half is reported.
            if (meetingTime != null) {
                hasData = true;
            }

            if (StringUtils.isNotEmpty(meetingConclusion)) {
                hasData = true;
            }

            // The outer condition only says that at least one of the two is missing. These two
            // tests decide which message or messages to write.
            if (hasData && meetingTime == null) {
                this.writeRowLog(billData, importLog,
                        ResManager.loadKDString("请按要求填写会议日期。", "PermissionValidator_12",
                            "sihc_soebs_formplugin", new Object[0]));
            }

            if (hasData && StringUtils.isEmpty(meetingConclusion)) {
                this.writeRowLog(billData, importLog,
                        ResManager.loadKDString("请按要求填写会议结论。", "PermissionValidator_13",
                            "sihc_soebs_formplugin", new Object[0]));
            }
        }
    }

    /**
     * Optional.orElse("") turns a null into an empty string. isEmpty would treat null the same
     * way, so the branch taken does not change.
     */
    private void checkRecomOrgTypeRequired(ImportLog importLog, ImportBillData billData, JSONObject rsrEntity) {
        String recommendOrgType = Optional.ofNullable(rsrEntity.getString("recomorgtype")).orElse("");
        if (StringUtils.isEmpty(recommendOrgType)) {
            // 有不为空的数据，校验提示为必填项
            boolean hasData = false;
            // The recommending org counts as filled either as a reference with an "id" or, failing
            // that, as free text in recomorgtext. The recommender below is handled the same way
            // with recomer and recomerout.
            JSONObject recommendOrgJson = rsrEntity.getJSONObject("recomorg");
            if (recommendOrgJson != null && recommendOrgJson.containsKey("id")) {
                hasData = true;
            } else {
                String recommendOrgName = Optional.ofNullable(rsrEntity.getString("recomorgtext")).orElse("");
                if (StringUtils.isNotEmpty(recommendOrgName)) {
                    hasData = true;
                }
            }

            JSONObject recommends = rsrEntity.getJSONObject("recomer");
            if (recommends != null && recommends.containsKey("id")) {
                hasData = true;
            } else {
                String recommendName = Optional.ofNullable(rsrEntity.getString("recomerout")).orElse("");
                if (StringUtils.isNotEmpty(recommendName)) {
                    hasData = true;
                }
            }

            // Recommendation text and recommendation date also count. If any of the four
            // recommendation items is present while the org type is blank, the row gets message
            // 11.
            String recommendReason = Optional.ofNullable(rsrEntity.getString("recomeva")).orElse("");
            if (StringUtils.isNotEmpty(recommendReason)) {
                hasData = true;
            }

            Date recommendDate = rsrEntity.getDate("recomdate");
            if (recommendDate != null) {
                hasData = true;
            }

            if (hasData) {
                this.writeRowLog(billData, importLog,
                        ResManager.loadKDString("请按要求填写推荐单位类型。", "PermissionValidator_11",
                            "sihc_soebs_formplugin", new Object[0]));
            }
        }
    }

    /**
     * The training target counts as missing when it is absent or has no "id" key. It becomes
     * required when trainmeasure has an id or traindesc has text. For example, a description with
     * no target logs message 10.
     */
    private void checkTrainTargetRequired(ImportLog importLog, ImportBillData billData, JSONObject rsrEntity) {
        JSONObject trainTargets = rsrEntity.getJSONObject("traintarget");
        if (trainTargets == null || !trainTargets.containsKey("id")) {
            // 有不为空的数据，校验提示为必填项
            boolean hasData = false;
            JSONObject trainMeasures = rsrEntity.getJSONObject("trainmeasure");
            if (trainMeasures != null && trainMeasures.containsKey("id")) {
                hasData = true;
            }

            String trainDesc = Optional.ofNullable(rsrEntity.getString("traindesc")).orElse("");
            if (StringUtils.isNotEmpty(trainDesc)) {
                hasData = true;
            }

            if (hasData) {
                this.writeRowLog(billData, importLog,
                        ResManager.loadKDString("请按要求填写培养目标。", "PermissionValidator_10",
                            "sihc_soebs_formplugin", new Object[0]));
            }
        }
    }

    /**
     * Shared helper that locates the message by the row's sheet name and its start and end
     * indexes.
     */
    private void writeRowLog(ImportBillData billData, ImportLog importLog, String msg) {
        importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), msg);
    }

    /**
     * One generic message covers all five optional date fields, so the log does not say which
     * field failed to parse.
     */
    private void writeDateFormatLog(ImportLog importLog, ImportBillData billData) {
        this.writeRowLog(billData, importLog,
                ResManager.loadKDString("日期时间转换异常，请检查日期格式。", "PermissionValidator_17",
                    "sihc_soebs_formplugin", new Object[0]));
    }
}
