/*
 * Manages researcher records (soebs_researchernew). Researchers are created either from imported
 * rows (createResearcherByEmployeeId) or from a plan's planned persons (createPlanResearchers).
 * Both paths go through newResearcher, which fills employee and main-position fields from
 * employeeValues, marks the record active with status A and sets reportapprid 0. For the
 * researcher page opened from a report bill, checkParentDataStatus blocks saving once the bill has
 * moved past statuses A and G. checkResource then writes the saved researcher into the bill's
 * entry and closes the page. The employee F7 excludes employees who already have an active
 * researcher. The in-way queries find employees whose researchers belong to bills with status B or
 * D.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.application.service.bakcadre.BakEmployeeApplicationService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.bakcadre.ResourceType;

/**
 * 调研人员（soebs_researchernew）领域服务
 */
public class ResearcherDomainService {

    private static final HRBaseServiceHelper RESEARCHER_HELPER = new HRBaseServiceHelper("soebs_researchernew");

    private static final HRBaseServiceHelper REPORT_APPR_HELPER = new HRBaseServiceHelper("soebs_reportappr");

    private static final HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");

    /** 调研中 */
    private static final String SURVEY_STATUS_ACTIVE = "A";

    /** 呈报中：已提交、审批中 */
    private static final List<String> IN_WAY_BILL_STATUS = Arrays.asList("B", "D");

    /** 导入行中每人只取一个值的字段（取第一个有值的行）；researchresult 存为 researchconclusion */
    private static final String[] SINGLE_FIELDS = {"appdate", "remeetsubjcet", "remeettime", "remeetlocation",
            "remeetconclusion", "remeetillustrate", "talkdate", "talklocation", "talkopinion", "talkillustrate",
            "reviewdate", "reviwer", "reviewopinion", "reviewillustrate", "groupleader", "groupmember", "researchresult",
            "groupopinion", "rereportdesc"};

    /** 每行一条培养经历 */
    private static final String[] TRAIN_FIELDS = {"traintarget", "trainmeasure", "traindesc"};

    /** 每行一条推荐信息 */
    private static final String[] RECOM_FIELDS = {"recomorgtype", "recomorg", "recomorgtext", "recomer", "recomerout",
            "recomeva", "recomdate"};

    /**
     * 从呈报单打开的人员页保存后：把人员回填到呈报单的人员分录并关闭本页，返回 true；单独打开的返回 false
     */
    public boolean checkResource(IFormView view, AbstractOperate operate) {
        // resourceType is set by ReportApprDomainService when it opens this page. Without it, or
        // when the parent is not the report bill, the page was opened on its own.
        String resourceType = view.getFormShowParameter().getCustomParam("resourceType");
        IFormView parent = view.getParentView();
        if (resourceType == null || parent == null || !"soebs_reportappr".equals(parent.getEntityId())) {
            return false;
        }
        DynamicObject researcher = view.getModel().getDataEntity();
        IDataModel billModel = parent.getModel();
        int row;
        // Add mode appends a new row. Any other mode updates the row passed as selectRow, and a
        // missing selectRow becomes -1.
        if (ResourceType.REPORT_APPR_ADD.key.equals(resourceType)) {
            row = billModel.createNewEntryRow("rserentity");
        } else {
            Object selectRow = view.getFormShowParameter().getCustomParam("selectRow");
            row = selectRow == null ? -1 : Integer.parseInt(selectRow.toString());
        }
        // An index outside the parent's current rows is skipped; the page still closes and true is
        // still returned.
        if (row >= 0 && row < billModel.getEntryRowCount("rserentity")) {
            billModel.setValue("researcher", researcher.getPkValue(), row);
            // The recommendation label reads 已录入 when the researcher has recominfo rows and 未录入
            // otherwise.
            billModel.setValue("bakrecominfo", "1".equals(getRecommendResult(researcher))
                    ? ResManager.loadKDString("已录入", "ResearcherEntryImportEdit_31", "sihc-soebs-formplugin")
                    : ResManager.loadKDString("未录入", "ResearcherEntryImportEdit_32", "sihc-soebs-formplugin"), row);
        }
        view.close();
        return true;
    }

    /**
     * 从呈报单打开的人员页保存前：呈报单已不是暂存（A/G）状态时不能保存
     */
    public void checkParentDataStatus(IFormView view, BeforeDoOperationEventArgs args) {
        IFormView parent = view.getParentView();
        if (parent == null || !"soebs_reportappr".equals(parent.getEntityId())) {
            return;
        }
        DynamicObject bill = parent.getModel().getDataEntity();
        // The stored bill wins over the parent's page copy, so a submission saved elsewhere is
        // caught. An unsaved bill, or one that cannot be loaded, falls back to the page copy.
        DynamicObject stored = bill.getPkValue() == null ? null : REPORT_APPR_HELPER.queryOne(bill.getPkValue());
        String billStatus = (stored == null ? bill : stored).getString("billstatus");
        // A null status also allows the save.
        if (billStatus != null && !"A".equals(billStatus) && !"G".equals(billStatus)) {
            view.showTipNotification(ResManager.loadKDString("呈报单已提交，不能再修改调研人员。",
                    "ResearcherDomainService_0", "sihc-soebs-business"));
            args.setCancel(true);
        }
    }

    /**
     * 选择人员后带出人员及其主任职信息
     */
    public void initDefaultValue(IFormView view) {
        DynamicObject employee = (DynamicObject) view.getModel().getValue("employee");
        if (employee == null) {
            return;
        }
        // Fields are set through setValue in the map's order. An unknown employee gives an empty
        // map, so nothing changes.
        employeeValues(employee.getLong("id")).forEach((key, value) -> view.getModel().setValue(key, value));
    }

    /**
     * 人员 F7：有效人员，不含已是调研人员的；有呈报单位时只含呈报单位范围内的人员
     */
    public void employeeF7(BeforeF7SelectEvent event, IFormView view) {
        QFilter filter = new QFilter("businessstatus", "=", "1");
        // This covers every employee with an active researcher anywhere, not only those on this
        // bill.
        List<Long> existing = getExistingEmployee();
        // The exclusion is added only when the list is not empty.
        if (!existing.isEmpty()) {
            filter.and(new QFilter("id", "not in", existing));
        }
        Object reportOrg = view.getFormShowParameter().getCustomParam("reportorg");
        if (reportOrg != null) {
            // The scope comes from the reportorg custom parameter together with this page's app
            // id.
            List<Long> scope = ServiceFactory.getService(BakEmployeeApplicationService.class)
                    .matchAuthorScopeEmployee(Long.parseLong(reportOrg.toString()), view.getFormShowParameter().getAppId());
            filter.and(new QFilter("id", "in", scope));
        }
        ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter().setFilter(filter);
    }

    public void deleteTempResearchers(List<Long> researcherIds) {
        // Deletes by id whatever the record's state. ReportApprDomainService passes only
        // researchers not linked to a bill.
        RESEARCHER_HELPER.deleteByFilter(new QFilter[]{new QFilter("id", "in", researcherIds)});
    }

    /**
     * 呈报中（呈报单已提交、审批中）的人员
     */
    public Set<Long> getAllInWayEmployees() {
        // Two queries: first the ids of bills in status B or D, then the researchers whose
        // reportapprid is one of them. The set removes repeated employees.
        Set<Long> employeeIds = new HashSet<>();
        for (DynamicObject researcher : RESEARCHER_HELPER.query("employee,reportapprid", new QFilter[]{
                new QFilter("reportapprid", "in", inWayBillIds())})) {
            employeeIds.add(researcher.getLong("employee.id"));
        }
        return employeeIds;
    }

    public Boolean validateInWay(long employeeId) {
        // Rebuilds the full in-way set on every call; the result is never null.
        return getAllInWayEmployees().contains(employeeId);
    }

    private List<Long> inWayBillIds() {
        return Arrays.stream(REPORT_APPR_HELPER.query("id", new QFilter[]{new QFilter("billstatus", "in", IN_WAY_BILL_STATUS)}))
                .map(bill -> bill.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 调研中的人员（已有调研人员）
     */
    public List<Long> getExistingEmployee() {
        // Each employee appears once even if they have several active researchers.
        return Arrays.stream(RESEARCHER_HELPER.query("employee", new QFilter[]{
                new QFilter("surverystatus", "=", SURVEY_STATUS_ACTIVE)}))
                .map(researcher -> researcher.getLong("employee.id")).distinct().collect(Collectors.toList());
    }

    /**
     * 按导入的人员行新建调研人员（暂不关联呈报单，reportapprid=0）：首个有值的行给单值字段，
     * 每行的培养、推荐信息各成一条分录。人员没有有效主任职时不新建，返回 null
     */
    public Object createResearcherByEmployeeId(Long employeeId, List<JSONObject> rows, DynamicObject bill) {
        // Employees without a main position get no record and the method returns null.
        // employeeValues later queries the main position again.
        if (SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Collections.singletonList(employeeId)).length == 0) {
            return null;
        }
        DynamicObject researcher = newResearcher(employeeId);
        for (String key : new String[]{"org", "reportorg", "researchplan", "researchtask"}) {
            // The researcher takes its organisation, report unit, plan and task from the given
            // bill.
            researcher.set(key, bill.get(key));
        }
        for (String key : SINGLE_FIELDS) {
            // Takes the first row whose value passes HRObjectUtils.isNotEmpty. For example, if row
            // 1 lacks talkdate and row 2 has it, row 2's value is used. researchresult is written
            // to researchconclusion.
            rows.stream().map(row -> row.get(key)).filter(HRObjectUtils::isNotEmpty).findFirst()
                    .ifPresent(value -> researcher.set("researchresult".equals(key) ? "researchconclusion" : key, value));
        }
        addEntryRows(researcher.getDynamicObjectCollection("traininfo"), rows, TRAIN_FIELDS);
        addEntryRows(researcher.getDynamicObjectCollection("recominfo"), rows, RECOM_FIELDS);
        researcher.set("baksurvey", Boolean.TRUE);
        // The flags follow the data just filled: any training row sets baktraininfo and any
        // recommendation row sets bakrecominfo. An application date sets bakapply, a meeting time
        // or conclusion sets researchmeet, a talk opinion sets researchtalk and a review opinion
        // sets personfilereview.
        researcher.set("baktraininfo", !researcher.getDynamicObjectCollection("traininfo").isEmpty());
        researcher.set("bakrecominfo", !researcher.getDynamicObjectCollection("recominfo").isEmpty());
        researcher.set("bakapply", researcher.get("appdate") != null);
        researcher.set("researchmeet", researcher.get("remeettime") != null || researcher.get("remeetconclusion") != null);
        researcher.set("researchtalk", researcher.get("talkopinion") != null);
        researcher.set("personfilereview", researcher.get("reviewopinion") != null);
        researcher.set("bakexamine", Boolean.FALSE);
        // The record is saved here; the returned object is that saved researcher.
        RESEARCHER_HELPER.saveOne(researcher);
        return researcher;
    }

    /**
     * 启动方案生成任务时：调研单位的每个计划人员（replanentity）成为任务下一条调研中的调研人员
     */
    public void createPlanResearchers(DynamicObject task, DynamicObjectCollection planResearchers) {
        for (DynamicObject planResearcher : planResearchers) {
            // Each planned person becomes a separate researcher, and persource on the plan row is
            // stored as personsource.
            DynamicObject researcher = newResearcher(planResearcher.getLong("employee.id"));
            researcher.set("researchplan", task.get("researchplan"));
            researcher.set("researchtask", task);
            researcher.set("org", task.get("org"));
            researcher.set("personsource", planResearcher.get("persource"));
            researcher.set("createtime", new Date());
            RESEARCHER_HELPER.saveOne(researcher);
        }
    }

    /**
     * 新的调研中调研人员（暂不关联呈报单）：人员及其主任职带出的字段、创建人
     */
    private DynamicObject newResearcher(long employeeId) {
        DynamicObject researcher = RESEARCHER_HELPER.generateEmptyDynamicObject();
        // The employee reference is the full hrpi_employee record; employeeValues loads it again
        // for the other fields.
        researcher.set("employee", EMPLOYEE_HELPER.queryOne(employeeId));
        employeeValues(employeeId).forEach(researcher::set);
        researcher.set("reportapprid", 0L);
        researcher.set("surverystatus", SURVEY_STATUS_ACTIVE);
        // The creator is the user of the current request.
        researcher.set("creator", RequestContext.get().getCurrUserId());
        return researcher;
    }

    private void addEntryRows(DynamicObjectCollection entry, List<JSONObject> rows, String[] fields) {
        for (JSONObject row : rows) {
            // A row becomes an entry only if at least one of the fields passes isNotEmpty. After
            // that, every non-null field is copied, even a value that isNotEmpty rejected.
            if (Arrays.stream(fields).anyMatch(key -> HRObjectUtils.isNotEmpty(row.get(key)))) {
                DynamicObject entryRow = entry.addNew();
                Arrays.stream(fields).filter(key -> row.get(key) != null).forEach(key -> entryRow.set(key, row.get(key)));
            }
        }
    }

    /**
     * 人员的推荐信息是否已录入：有推荐信息分录为 "1"，否则 "0"
     */
    public String getRecommendResult(DynamicObject researcher) {
        // The result is "1" as soon as there is a single recominfo row.
        return researcher.getDynamicObjectCollection("recominfo").isEmpty() ? "0" : "1";
    }

    /**
     * 人员及其主任职带出的调研人员字段（不含人员本身）
     */
    private Map<String, Object> employeeValues(long employeeId) {
        // LinkedHashMap keeps insertion order, so callers set fields in the order they are added
        // below.
        Map<String, Object> values = new LinkedHashMap<>();
        DynamicObject employee = EMPLOYEE_HELPER.queryOne(employeeId);
        if (employee == null) {
            return values;
        }
        values.put("number", employee.getString("number"));
        values.put("name", employee.getString("name"));
        // fullnumber and fullname receive the same values as number and name.
        values.put("fullnumber", employee.getString("number"));
        values.put("fullname", employee.getString("name"));
        for (String key : new String[]{"person", "gender", "empstatus", "seniority"}) {
            values.put(key, employee.get(key));
        }
        DynamicObject[] mainPos = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Collections.singletonList(employeeId));
        if (mainPos.length > 0) {
            // Only the first main position is used when there are several; its id goes to
            // empposorgrel and stdposition is stored as stposition. Without a main position the
            // position fields are left out of the map.
            values.put("empposorgrel", mainPos[0].getLong("id"));
            for (String key : new String[]{"company", "adminorg", "position", "job", "worklocation"}) {
                values.put(key, mainPos[0].get(key));
            }
            values.put("stposition", mainPos[0].get("stdposition"));
        }
        return values;
    }

    public DynamicObject queryResearcher(Long researcherId) {
        return RESEARCHER_HELPER.queryOne(researcherId);
    }

    /**
     * 调研任务下已录入调研结论的人员
     */
    public DynamicObject[] queryHasResultResOfTaskId(Long taskId) {
        // All researchers of the task are loaded, and those without a conclusion are filtered out
        // in memory.
        return Arrays.stream(RESEARCHER_HELPER.query("id,researchconclusion", new QFilter[]{new QFilter("researchtask", "=", taskId)}))
                .filter(researcher -> HRObjectUtils.isNotEmpty(researcher.getString("researchconclusion")))
                .toArray(DynamicObject[]::new);
    }

    public void updateResearchers(List<DynamicObject> researchers) {
        // All researchers are saved together in one call.
        RESEARCHER_HELPER.save(researchers.toArray(new DynamicObject[0]));
    }
}
