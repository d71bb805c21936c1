/*
 * Import plugin for the "add person" entry of a research task. It shapes the template to two
 * required columns, staff number and work start date. Before validators are built, it caches the
 * form's admin org id under a per-user key and installs AddPersonValidator with the employee ids
 * already on the form. Before backfill, it resolves each row to an employee and fills employee,
 * company, department, position, standard position and job references from the main position. Rows
 * that cannot be resolved, or that repeat an employee, are removed. The remaining hooks do
 * nothing.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchtask;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.KeyValue;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hrmp.hies.entry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.entry.common.enu.EntryValidatorEnum;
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
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.domain.bakcadre.HRCSEmployeeDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.LocalCacheUtils;
import kd.sihc.soebs.formplugin.web.bakcadre.researchtask.validator.AddPersonValidator;

import org.apache.commons.lang3.ArrayUtils;

/**
 * @description: 调研任务-拟增加调研人员-数据引入
 */
public class AddPersonEntryImportEdit extends HRDataBaseEdit implements HREntryImportPlugin {
    /**
     * Shared by every instance; used to resolve a staff number and start date to an employee.
     */
    private static final HRCSEmployeeDomainService service = (HRCSEmployeeDomainService) ServiceFactory.getService(HRCSEmployeeDomainService.class);

    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        // Keeps only the first existing header entry, then appends the two required columns at
        // positions 1 and 2. Example: three incoming entries become one, then three again.
        List<KeyValue> headerWriterFormats = args.getHeaderWriterFormats();

        if (headerWriterFormats.size() > 1) {
            headerWriterFormats.subList(1, headerWriterFormats.size()).clear();
        }
        // One format object is shared by both columns; it only marks them as must-input.
        FieldHeaderWriterFormat fieldHeaderWriterFormat = new FieldHeaderWriterFormat();
        fieldHeaderWriterFormat.setMustInput(true);
        KeyValue keyValue = new KeyValue("addnumberimport",
                ResManager.loadKDString("*工号", "BakResearchPlanEntryImpEdit_0", "sihc_soebs_formplugin"),
                new Object[]{fieldHeaderWriterFormat},
                1);
        KeyValue keyValue2 = new KeyValue("addworkstartdate",
                ResManager.loadKDString("*用工开始日期", "BakResearchPlanEntryImpEdit_1", "sihc_soebs_formplugin"),
                new Object[]{fieldHeaderWriterFormat},
                2);
        headerWriterFormats.add(keyValue);
        headerWriterFormats.add(keyValue2);

    }

    /**
     * Left empty, so this import stage runs with no extra action from this plugin.
     */
    @Override
    public void beforeTemplateValidate(BeforeTemplateValidateEventArgs args) {

    }

    @Override
    public void afterInitContext(AfterInitContextArgs args) {

    }

    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {

    }

    @Override
    public void afterQueryRefBd(AfterQueryRefBdEventArgs args) {

    }

    @Override
    public void afterParseBillData(AfterParseBillDataEventArgs args) {

    }

    @Override
    public void beforeValidate(BeforeValidateEventArgs args) {

    }

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        long currUserId = RequestContext.get().getCurrUserId();
        // The current form's admin org is cached under "ResearcherEntryImportEdit_" plus the user
        // id, so each user's import keeps its own value.
        DynamicObject adminOrg = (DynamicObject) args.getDataModel().getValue("adminorg");
        long adminOrgId = adminOrg.getLong("id");
        LocalCacheUtils.createCache().put("ResearcherEntryImportEdit_" + currUserId, adminOrgId);

        DynamicObjectCollection inplanentity = args.getDataModel().getEntryEntity("inplanentity");
        DynamicObjectCollection addpersonentity = args.getDataModel().getEntryEntity("addpersonentity");
        // Ids from both the in-plan and add-person entries are passed so the validator can flag
        // persons already on the task.
        List<Long> employee = getInPlanAndAddPersonEmployeeId(inplanentity, addpersonentity);
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new AddPersonValidator(employee));
    }


    @Override
    public void afterValidate(AfterValidateEventArgs args) {

    }

    @Override
    public void beforeBackFillData(BeforeBackFillDataEventArgs args) {
        List<ImportBillData> rowDatas = args.getRowData();
        DynamicObjectCollection inPlanPersonData = args.getDataModel().getEntryEntity("inplanentity");
        DynamicObjectCollection addpersonentityData = args.getDataModel().getEntryEntity("addpersonentity");

        // Built once before the loop from the entries already on the form. Rows accepted in this
        // loop are added to it, so a later file row for the same employee is dropped.
        List<Long> collect = getInPlanAndAddPersonEmployeeId(inPlanPersonData, addpersonentityData);

        Iterator<ImportBillData> iterator = rowDatas.iterator();
        while (iterator.hasNext()) {
            ImportBillData next = iterator.next();
            JSONObject entityData = next.getData();
            JSONObject addpersonentity = (JSONObject) entityData.get("addpersonentity");
            String employeeNumber = String.valueOf(addpersonentity.get("addnumberimport"));
            Object eStartDate = addpersonentity.get("addworkstartdate");
            Date workstartdate;
            try {
                // Parsed with no explicit pattern. A row whose date fails to parse is removed
                // without a log message.
                workstartdate = HRDateTimeUtils.parseDate(String.valueOf(eStartDate));
            } catch (ParseException e) {
                iterator.remove();
                continue;
            }

            // A row with no matching employee for the number and start date is silently removed.
            DynamicObject employee = service.queryEmployee(employeeNumber, workstartdate);
            if (HRObjectUtils.isEmpty(employee)) {
                iterator.remove();
                continue;
            }
            long employeeId = employee.getLong("id");
            if (collect.contains(employeeId)) {
                iterator.remove();
                continue;
            }
            // The id is recorded before the main position check. A row dropped for having no main
            // position still blocks a later row for the same employee.
            collect.add(employeeId);
            DynamicObject[] queryMainPosByEmployees = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Lists.newArrayList(employeeId));
            if(ArrayUtils.isEmpty(queryMainPosByEmployees)){
                iterator.remove();
                continue;
            }
            // Each reference field gets a JSON object holding only an id. All values come from the
            // first main position record.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",employeeId);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("id",queryMainPosByEmployees[0].get("company.id"));
            JSONObject jsonObject3 = new JSONObject();
            jsonObject3.put("id",queryMainPosByEmployees[0].get("adminorg.id"));
            JSONObject jsonObject4 = new JSONObject();
            jsonObject4.put("id",queryMainPosByEmployees[0].get("position.id"));
            JSONObject jsonObject5 = new JSONObject();
            jsonObject5.put("id",queryMainPosByEmployees[0].get("stdposition.id"));
            JSONObject jsonObject6 = new JSONObject();
            jsonObject6.put("id",queryMainPosByEmployees[0].get("job.id"));
            addpersonentity.put("addemployee",jsonObject);
            addpersonentity.put("addcompany",jsonObject2);
            addpersonentity.put("adddepart",jsonObject3);
            addpersonentity.put("addposition",jsonObject4);
            addpersonentity.put("addstdposition",jsonObject5);
            addpersonentity.put("addjob",jsonObject6);
        }
        // Refreshes the entry grid once, after every row has been processed.
        args.getFormView().updateView("addpersonentity");
    }

    /**
     * Gathers employee ids from both entries and skips values that HRObjectUtils reports as empty.
     * Duplicates between the two entries are kept. The returned list is mutable so callers can
     * append to it.
     */
    private List<Long> getInPlanAndAddPersonEmployeeId(DynamicObjectCollection inplan, DynamicObjectCollection addPerson) {
        List<Long> collect =Lists.newArrayListWithCapacity(0);
        if (!HRObjectUtils.isEmpty(inplan)&&!inplan.isEmpty()) {
            for (DynamicObject inPlanPersonDatum : inplan) {
                if(!HRObjectUtils.isEmpty(inPlanPersonDatum.getLong("inplanemployee_id"))){
                    collect.add(inPlanPersonDatum.getLong("inplanemployee_id"));
                }
            }
        }
        if (!HRObjectUtils.isEmpty(addPerson)&&!addPerson.isEmpty()) {
            for (DynamicObject addpersonentityDatum : addPerson) {
                if(!HRObjectUtils.isEmpty(addpersonentityDatum.getLong("addemployee_id"))){
                    collect.add(addpersonentityDatum.getLong("addemployee_id"));
                }
            }
        }
        return collect;
    }
}
