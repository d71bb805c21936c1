/*
 * Plugs into the entry import flow for the researcher entry "rserentity". It defines the template
 * columns, sets up a permission validator, turns imported rows into researcher records and records
 * which researchers the page created. The framework calls beforeCreateHeaderColumn to build the
 * template, and beforeInitValidator to cache the user's report org and app id under per-user keys
 * and register PermissionValidator. It then calls beforeBackFillData to filter and merge the
 * parsed rows. Back-fill finds each row's employee from its number and start date, drops rows that
 * cannot be resolved or whose employee is already in the entry, and keeps one row per employee
 * carrying a newly created researcher. afterBackFillData then stores the unlinked researcher ids
 * in the page cache and removes the two per-user cache keys.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researcher;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hrmp.hies.entry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.entry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.entry.common.plugin.impt.AfterBackFillDataEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.AfterInitContextArgs;
import kd.hrmp.hies.entry.common.plugin.impt.AfterParseBillDataEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.AfterQueryRefBdEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.AfterValidateEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeBackFillDataEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeInitValidatorEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeTemplateValidateEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeValidateEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.HREntryImportPlugin;
import kd.sihc.soebs.business.domain.bakcadre.HRCSEmployeeDomainService;
import kd.sihc.soebs.business.domain.bakcadre.ResearcherDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.formplugin.web.bakcadre.researcher.validator.PermissionValidator;

/**
 * The framework drives this class through the HREntryImportPlugin callbacks; four of them carry
 * logic, and the other overrides here are empty.
 */
public class ResearcherEntryImportEdit  extends HRDataBaseEdit implements HREntryImportPlugin {

    private static final Log LOGGER = LogFactory.getLog(ResearcherEntryImportEdit.class);

    /**
     * Fetched once when the class loads and shared by every instance; groupImportData uses it to
     * find the employee that matches a work number on a given start date.
     */
    private static final HRCSEmployeeDomainService service = ServiceFactory.getService(HRCSEmployeeDomainService.class);

    /**
     * Used only in initData, to create a researcher from an employee and the JSON of that
     * employee's rows, and to read the recommend result that initData turns into a label.
     */
    private static final ResearcherDomainService researcherDomainService = ServiceFactory.getService(ResearcherDomainService.class);

    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs beforeCreateHeaderColumnEventArgs) {
        // The list belongs to the event, so it is emptied in place through the iterator and then
        // refilled; the template gets exactly the columns added below, in that order.
        List<KeyValue> headerWriterFormats = beforeCreateHeaderColumnEventArgs.getHeaderWriterFormats();
        //清除现有
        Iterator<KeyValue> iterator = headerWriterFormats.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
        // There are two shared formats: fieldHeaderWriterFormat marks a column as required and
        // notMustInputFormat marks it as optional. Each KeyValue points at one of them, so
        // changing a format object changes every column that uses it.
        FieldHeaderWriterFormat fieldHeaderWriterFormat = new FieldHeaderWriterFormat();
        fieldHeaderWriterFormat.setMustInput(true);

        FieldHeaderWriterFormat notMustInputFormat = new FieldHeaderWriterFormat();
        notMustInputFormat.setMustInput(false);

        // The first argument is the key read back from the row JSON and the last is the column
        // position, running from 0 to 30 with no gaps. Work number and start date are the only
        // required columns, because groupImportData needs both to find the employee and drops the
        // row when the date does not parse or no employee is found.
        KeyValue keyValue1 = new KeyValue("empnumber", ResManager.loadKDString("*工号","ResearcherEntryImportEdit_0",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{fieldHeaderWriterFormat},0);
        KeyValue keyValue2 = new KeyValue("startdate", ResManager.loadKDString("*用工开始日期","ResearcherEntryImportEdit_1",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{fieldHeaderWriterFormat},1);

        headerWriterFormats.add(keyValue1);
        headerWriterFormats.add(keyValue2);

        KeyValue keyValue3 = new KeyValue("traintarget",ResManager.loadKDString("培养目标","ResearcherEntryImportEdit_2",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},2);

        headerWriterFormats.add(keyValue3);

        KeyValue trainmeasure = new KeyValue("trainmeasure",ResManager.loadKDString("培养方式","ResearcherEntryImportEdit_3",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},3);

        headerWriterFormats.add(trainmeasure);

        // This column has the same label as rereportdesc at position 30, so only the keys tell the
        // two columns apart.
        KeyValue traindesc = new KeyValue("traindesc",ResManager.loadKDString("备注","ResearcherEntryImportEdit_4",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},4);

        headerWriterFormats.add(traindesc);

        KeyValue recomorgtype = new KeyValue("recomorgtype",ResManager.loadKDString("推荐单位类型","ResearcherEntryImportEdit_5",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},5);

        headerWriterFormats.add(recomorgtype);

        KeyValue recomorg = new KeyValue("recomorg",ResManager.loadKDString("推荐单位（系统内）","ResearcherEntryImportEdit_6",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},6);

        headerWriterFormats.add(recomorg);

        KeyValue recomorgtext = new KeyValue("recomorgtext",ResManager.loadKDString("推荐单位（系统外）","ResearcherEntryImportEdit_7",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},7);

        headerWriterFormats.add(recomorgtext);

        KeyValue recomer = new KeyValue("recomer",ResManager.loadKDString("推荐人（系统内）","ResearcherEntryImportEdit_8",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},8);

        headerWriterFormats.add(recomer);

        KeyValue recomerout = new KeyValue("recomerout",ResManager.loadKDString("推荐人（系统外）","ResearcherEntryImportEdit_9",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},9);

        headerWriterFormats.add(recomerout);

        KeyValue recomeva = new KeyValue("recomeva",ResManager.loadKDString("推荐原因","ResearcherEntryImportEdit_10",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},10);

        headerWriterFormats.add(recomeva);

        KeyValue recomdate = new KeyValue("recomdate",ResManager.loadKDString("推荐日期","ResearcherEntryImportEdit_11",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},11);

        headerWriterFormats.add(recomdate);

        KeyValue appdate = new KeyValue("appdate",ResManager.loadKDString("申请日期","ResearcherEntryImportEdit_12",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},12);

        headerWriterFormats.add(appdate);

        KeyValue remeetsubjcet = new KeyValue("remeetsubjcet",ResManager.loadKDString("会议主题","ResearcherEntryImportEdit_13",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},13);

        headerWriterFormats.add(remeetsubjcet);

        KeyValue remeettime = new KeyValue("remeettime",ResManager.loadKDString("会议日期","ResearcherEntryImportEdit_14",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},14);

        headerWriterFormats.add(remeettime);

        KeyValue remeetlocation = new KeyValue("remeetlocation",ResManager.loadKDString("会议地点","ResearcherEntryImportEdit_15",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},15);

        headerWriterFormats.add(remeetlocation);

        KeyValue remeetconclusion = new KeyValue("remeetconclusion",ResManager.loadKDString("会议结论","ResearcherEntryImportEdit_16",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},16);

        headerWriterFormats.add(remeetconclusion);

        KeyValue remeetillustrate = new KeyValue("remeetillustrate",ResManager.loadKDString("会议情况说明","ResearcherEntryImportEdit_17",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},17);

        headerWriterFormats.add(remeetillustrate);

        KeyValue talkdate = new KeyValue("talkdate",ResManager.loadKDString("谈话日期","ResearcherEntryImportEdit_18",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},18);

        headerWriterFormats.add(talkdate);

        KeyValue talklocation = new KeyValue("talklocation",ResManager.loadKDString("谈话地点","ResearcherEntryImportEdit_19",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},19);

        headerWriterFormats.add(talklocation);

        KeyValue talkopinion = new KeyValue("talkopinion",ResManager.loadKDString("谈话结论","ResearcherEntryImportEdit_20",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},20);

        headerWriterFormats.add(talkopinion);

        KeyValue talkillustrate = new KeyValue("talkillustrate",ResManager.loadKDString("谈话情况说明","ResearcherEntryImportEdit_21",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},21);

        headerWriterFormats.add(talkillustrate);

        KeyValue reviewdate = new KeyValue("reviewdate",ResManager.loadKDString("核查日期","ResearcherEntryImportEdit_22",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},22);

        headerWriterFormats.add(reviewdate);

        KeyValue reviwer = new KeyValue("reviwer",ResManager.loadKDString("核查人","ResearcherEntryImportEdit_23",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},23);

        headerWriterFormats.add(reviwer);

        KeyValue reviewopinion = new KeyValue("reviewopinion",ResManager.loadKDString("结论性意见","ResearcherEntryImportEdit_24",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},24);

        headerWriterFormats.add(reviewopinion);

        KeyValue reviewillustrate = new KeyValue("reviewillustrate",ResManager.loadKDString("核查情况说明","ResearcherEntryImportEdit_25",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},25);

        headerWriterFormats.add(reviewillustrate);

        KeyValue groupleader = new KeyValue("groupleader",ResManager.loadKDString("调研组组长","ResearcherEntryImportEdit_26",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},26);

        headerWriterFormats.add(groupleader);

        KeyValue groupmember = new KeyValue("groupmember",ResManager.loadKDString("调研组成员","ResearcherEntryImportEdit_27",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},27);

        headerWriterFormats.add(groupmember);

        KeyValue researchresult = new KeyValue("researchresult",ResManager.loadKDString("调研结论","ResearcherEntryImportEdit_28",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},28);

        headerWriterFormats.add(researchresult);

        KeyValue groupopinion = new KeyValue("groupopinion",ResManager.loadKDString("调研组意见","ResearcherEntryImportEdit_29",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},29);

        headerWriterFormats.add(groupopinion);

        KeyValue rereportdesc = new KeyValue("rereportdesc",ResManager.loadKDString("备注","ResearcherEntryImportEdit_30",
                "sihc-soebs-formplugin", new Object[0]), new Object[]{notMustInputFormat},30);

        headerWriterFormats.add(rereportdesc);
    }


    /**
     * Empty, so nothing is done at this stage; the same holds for the other empty overrides below.
     */
    @Override
    public void beforeTemplateValidate(BeforeTemplateValidateEventArgs beforeTemplateValidateEventArgs) {

    }
    @Override
    public void afterInitContext(AfterInitContextArgs afterInitContextArgs) {

    }


    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs beforeQueryRefBdEventArgs) {

    }

    @Override
    public void afterQueryRefBd(AfterQueryRefBdEventArgs afterQueryRefBdEventArgs) {

    }

    @Override
    public void afterParseBillData(AfterParseBillDataEventArgs afterParseBillDataEventArgs) {

    }

    @Override
    public void beforeValidate(BeforeValidateEventArgs beforeValidateEventArgs) {

    }

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        //缓存权限校验所需的上报组织和应用
        long currUserId = RequestContext.get().getCurrUserId();
        // The model's org value must be set, because its id is read without a null check; a
        // missing org throws here, before any cache key is written.
        DynamicObject org = (DynamicObject)args.getDataModel().getValue("org");
        Long orgId = org.getLong("id");
        // The keys end in the user id, so two imports run at the same time by one user write to
        // the same entries and overwrite each other. The report org is stored as the string form
        // of reportorg.id.
        DistributeSessionlessCache distributeSessionlessCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        distributeSessionlessCache.put("REPORT_ORG_" + currUserId, args.getDataModel().getDataEntity().getString("reportorg.id"));
        distributeSessionlessCache.put("CURRENT_APPID_" + currUserId, args.getFormView().getFormShowParameter().getAppId());
        // afterBackFillData removes both keys. If the import stops before that hook, they stay in
        // the cache until the next import by the same user overwrites them.
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new PermissionValidator());
    }

    @Override
    public void afterValidate(AfterValidateEventArgs afterValidateEventArgs) {

    }

    @Override
    public void beforeBackFillData(BeforeBackFillDataEventArgs eventArgs) {
        // Rows removed from this list by the methods below are dropped from the import, and the
        // code below adds no error message for them.
        List<ImportBillData> rowDatas = eventArgs.getRowData();
        DynamicObjectCollection rsrEntities = eventArgs.getDataModel().getEntryEntity("rserentity");
        // Starts as an empty list, so initResearcherInfo always receives a list even when the
        // entry has no rows.
        List<Long> rsrEntity = Lists.newArrayListWithCapacity(0);
        if (!HRObjectUtils.isEmpty(rsrEntities) && !rsrEntities.isEmpty()) {
            // Collects the employee ids of researchers already on the entry, so importing cannot
            // add a second line for the same person. Entry rows with no researcher, or whose
            // researcher lacks an employee property, are left out.
            rsrEntity = rsrEntities.stream().map(entry -> entry.getDynamicObject("researcher"))
                    .filter(reseacher -> !HRObjectUtils.isEmpty(reseacher) && reseacher.containsProperty("employee"))
                    .map(reseacher -> reseacher.getLong("employee.id")).collect(Collectors.toList());
        }
        initResearcherInfo(rowDatas,rsrEntity,eventArgs);
    }

    /**
     * The steps run in this order: grouping removes invalid rows and builds the groups, initData
     * creates one researcher per group and marks the extra rows, and only then are the marked rows
     * removed. Example: rows 0 and 2 for employee 100 and row 1 for employee 200 give the groups
     * {100: [0, 2], 200: [1]}; row 2 is marked, so rows 0 and 1 remain.
     */
    private void initResearcherInfo(List<ImportBillData> rowDatas,List<Long> rsrEntity,BeforeBackFillDataEventArgs eventArgs){
        Iterator<ImportBillData> importBillDataIterator  = rowDatas.iterator();
        Map<Long, List<ImportBillData>> groupImportBillDataMap = new HashMap<>(rowDatas.size());
        //分组
        groupImportData(importBillDataIterator, groupImportBillDataMap,rsrEntity);
        //待删除标识
        List<ImportBillData> waitDeleteImportData = new ArrayList<>(rowDatas.size());
        //重复待删除
        groupImportBillDataMap.forEach((employId,importList) -> {
            initData(employId,importList,waitDeleteImportData,eventArgs);
        });
        //移除重复数据
        Map<Integer, ImportBillData> waitDeleteMap = waitDeleteImportData.stream().collect(Collectors.toMap(ImportBillData::getBillIndex, importBillData -> importBillData, (existingValue, replacementValue) -> existingValue));
        rowDatas.removeIf(importBillData -> waitDeleteMap.containsKey(importBillData.getBillIndex()));
    }

    /**
     * Builds one researcher for a whole group. The rserentity JSON of every row goes to
     * createResearcherByEmployeeId together with the page's data entity, and the result is placed
     * only in the first JSON object of the list, which was read from the group's first row.
     */
    private void initData(Long employeeId,List<ImportBillData> importBillDataList,List<ImportBillData> waitDeleteImportData,BeforeBackFillDataEventArgs eventArgs) {
        List<JSONObject> jsonObjectList = importBillDataList.stream().map(data -> data.getData()
                .getJSONObject("rserentity")).collect(Collectors.toList());
        Object researcherObj = researcherDomainService.createResearcherByEmployeeId(employeeId, jsonObjectList,eventArgs.getFormView().getModel().getDataEntity());
        // A null result only logs, and the first row gets no researcher data; the extra rows are
        // still marked for deletion below.
        if (Objects.nonNull(researcherObj)) {
            String bakRecommendInfo = researcherDomainService.getRecommendResult((DynamicObject)researcherObj);
            // Builds the value for the researcher field from the new researcher's number, name and
            // id, with $bdSplit set to "##".
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("number",((DynamicObject)researcherObj).getString("number"));
            jsonObject.put("$bdSplit","##");
            jsonObject.put("name",((DynamicObject)researcherObj).getString("name"));
            jsonObject.put("id",((DynamicObject)researcherObj).getLong("id"));
            jsonObjectList.get(0).put("researcher",jsonObject);
            // Only the exact string "1" gives the entered label; any other value, including null,
            // gives the not-entered label.
            jsonObjectList.get(0).put("bakrecominfo","1".equals(bakRecommendInfo) ? ResManager.loadKDString("已录入","ResearcherEntryImportEdit_31",
                    "sihc-soebs-formplugin", new Object[0]) : ResManager.loadKDString("未录入","ResearcherEntryImportEdit_32",
                    "sihc-soebs-formplugin", new Object[0]));
        } else {
            LOGGER.info("ResearcherEntryImportEdit.initData employeeId : {} no has valid effective for data : {}",employeeId,jsonObjectList);
        }
        // Keeps the first row of the group and queues the rest. With rows [A, C] for one employee,
        // C is queued and A carries the researcher; a one-row group queues nothing.
        if (importBillDataList.size() > 1) {
            waitDeleteImportData.addAll(importBillDataList.subList(1,importBillDataList.size()));
        }
    }

    /**
     * Removes invalid rows from rowDatas through the iterator and groups the rest by employee id.
     * A row is dropped when its start date does not parse, when no employee matches its work
     * number on that date, or when that employee already has a line in the entry.
     */
    private void groupImportData(Iterator<ImportBillData> importBillDataIterator, Map<Long, List<ImportBillData>> groupImportBillDataMap,List<Long> rsrEntity) {
        while (importBillDataIterator.hasNext()) {
            ImportBillData next = importBillDataIterator.next();
            JSONObject entityData = next.getData();
            JSONObject entityJson = (JSONObject)entityData.get("rserentity");
            // String.valueOf turns a missing work number into the text "null", which is then
            // looked up like any other number.
            String employeeNumber = String.valueOf(entityJson.get("empnumber"));
            Date workStartDate;
            try {
                // Only a ParseException is caught here. The employee lookup needs a date, so a row
                // whose date cannot be read is removed rather than looked up.
                workStartDate = HRDateTimeUtils.parseDate(entityJson.getString("startdate"));
            } catch (ParseException e) {
                importBillDataIterator.remove();
                continue;
            }
            DynamicObject employee = service.queryEmployee(employeeNumber, workStartDate);
            if (HRObjectUtils.isEmpty(employee)) {
                importBillDataIterator.remove();
                continue;
            }
            long employeeId = employee.getLong("id");
            // This is compared against the employee ids gathered in beforeBackFillData from the
            // existing entry lines.
            if (rsrEntity.contains(employeeId)) {
                importBillDataIterator.remove();
                continue;
            }
            // Rows for the same employee keep their file order within the group, so the earliest
            // row is the one initData keeps.
            if (groupImportBillDataMap.containsKey(employeeId)) {
                groupImportBillDataMap.get(employeeId).add(next);
            } else {
                List<ImportBillData> list = new ArrayList<>(16);
                list.add(next);
                groupImportBillDataMap.put(employeeId,list);
            }
        }
    }

    /**
     * Reads the entry after back-fill, so it sees the researchers just created together with any
     * lines that were already there.
     */
    @Override
    public void afterBackFillData(AfterBackFillDataEventArgs eventArgs) {
        // Only researchers not yet linked to a report are cached, as after deleteentry: the page
        // deletes these when it is released unsaved.
        DynamicObjectCollection rsrentity = eventArgs.getDataModel().getDataEntity(true).getDynamicObjectCollection("rserentity");
        List<Long> researcherIds = new ArrayList<>(rsrentity.size());
        // Example: three entry rows whose researchers have reportapprid 0, 0 and 5 give a list of
        // two ids.
        rsrentity.stream().filter(entity -> entity.getLong("researcher.reportapprid") == 0).forEach(entity -> {
            researcherIds.add(entity.getLong("researcher.id"));
        });
        // The page's session cache is cleared and the request-thread flag is set before the
        // PageCache is built and written, so the id list is written after the clear and is not
        // wiped by it.
        SessionManager instance = SessionManager.getCurrent();
        instance.clearPageSession(eventArgs.getFormView().getFormShowParameter().getRootPageId(),eventArgs.getFormView().getPageId());
        instance.setRequestThread(true);
        PageCache pageCache = new PageCache(eventArgs.getFormView().getPageId(),false);
        // The key is the page id, and the value is the JSON array of researcher ids, one per
        // unlinked entry row.
        pageCache.put(eventArgs.getFormView().getPageId(), SerializationUtils.toJsonString(researcherIds));
        //权限校验清除缓存
        DistributeSessionlessCache distributeSessionlessCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        // Removes both keys written in beforeInitValidator, using the same current-user id suffix.
        distributeSessionlessCache.remove(new String[]{"REPORT_ORG_" + RequestContext.get().getCurrUserId(),"CURRENT_APPID_" + RequestContext.get().getCurrUserId()});
        LOGGER.info("updatePageCacheResearcherId researcherIds:{}", researcherIds);
    }
}
