/*
 * Hooks into an entry import for the "replanempentry" table of a research plan form. It adds two
 * required columns, employee number and employment start date, to the import template. Before
 * validation it installs a custom validator built from the entry rows that exist at that moment.
 * Before backfill it resolves each file row to an employee and that employee's main position, and
 * drops any row that cannot be resolved or that repeats an employee already taken. The other hooks
 * do nothing.
 */
package kd.sihc.soebs.formplugin.web.bakcadre.researchplan;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.KeyValue;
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
import kd.sihc.soebs.business.application.external.SihcEmpPosOrgRelService;
import kd.sihc.soebs.business.domain.bakcadre.HRCSEmployeeDomainService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.formplugin.web.bakcadre.researchplan.validator.ResPlanPermissionValidator;

import org.apache.commons.lang3.ArrayUtils;

public class BakResearchPlanEntryImpEdit extends HRDataBaseEdit implements HREntryImportPlugin {
    /**
     * Static and shared by all instances; used only to look up employees by number and start date
     * during backfill.
     */
    private static final HRCSEmployeeDomainService service = (HRCSEmployeeDomainService) ServiceFactory.getService(HRCSEmployeeDomainService.class);

    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs beforeCreateHeaderColumnEventArgs) {
        List<KeyValue> headerWriterFormats = beforeCreateHeaderColumnEventArgs.getHeaderWriterFormats();

        // One format object is shared by both columns and marks each of them as mandatory.
        FieldHeaderWriterFormat fieldHeaderWriterFormat = new FieldHeaderWriterFormat();
        fieldHeaderWriterFormat.setMustInput(true);

        KeyValue empnumber = new KeyValue("empnumber", ResManager.loadKDString("*工号", "BakResearchPlanEntryImpEdit_0", "sihc-soebs-formplugin", new Object[0]), new Object[]{fieldHeaderWriterFormat}, 1);
        KeyValue empStartdate = new KeyValue("startdate", ResManager.loadKDString("*用工开始日期", "BakResearchPlanEntryImpEdit_1", "sihc-soebs-formplugin", new Object[0]), new Object[]{fieldHeaderWriterFormat}, 2);


        // The columns are appended, so they come after any headers already in the list.
        headerWriterFormats.add(empnumber);
        headerWriterFormats.add(empStartdate);

    }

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
    public void beforeInitValidator(BeforeInitValidatorEventArgs beforeInitValidatorEventArgs) {
        IDataModel dataModel = beforeInitValidatorEventArgs.getDataModel();
        // The validator receives the entry rows as they stand when validation starts, so rows
        // added later in this import are not part of what it is given.
        DynamicObjectCollection entryEntity = dataModel.getEntryEntity("replanempentry");

        //填充自定义校验规则
        beforeInitValidatorEventArgs.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new ResPlanPermissionValidator(entryEntity));
    }

    @Override
    public void afterValidate(AfterValidateEventArgs afterValidateEventArgs) {

    }

    @Override
    public void beforeBackFillData(BeforeBackFillDataEventArgs beforeBackFillDataEventArgs) {
        List<ImportBillData> rowDatas = beforeBackFillDataEventArgs.getRowData();

        DynamicObjectCollection entryEntity = beforeBackFillDataEventArgs.getDataModel().getEntryEntity("replanempentry");

        // Starts empty, so when the entry has no rows every resolved employee counts as new.
        List<Long> participatingEmpIds = Lists.newArrayListWithCapacity(0);
        if(!HRObjectUtils.isEmpty(entryEntity)){
            //获取分录中已存在的调研员工id
            if(!entryEntity.isEmpty()){
                 // Collects the employee id of each existing entry row; these ids block file rows
                 // for the same employees.
                 participatingEmpIds = entryEntity.stream().map(entity -> {
                    return entity.getLong("impemployee.id");
                }).collect(Collectors.toCollection(() -> {
                    return Lists.newArrayListWithCapacity(0);
                }));
            }
        }


        // An explicit iterator lets rows be removed while looping. A removed row is dropped from
        // rowDatas and is never backfilled, and no message is shown for it.
        for(Iterator iterator = rowDatas.iterator(); iterator.hasNext();){
            ImportBillData next = (ImportBillData) iterator.next();
            JSONObject entityData = next.getData();
            JSONObject rsrentity = (JSONObject) entityData.get("replanempentry");

            // String.valueOf turns a missing value into the text "null" instead of throwing.
            String employeeNumber = String.valueOf(rsrentity.get("empnumber"));
            Object eStartDate= rsrentity.get("startdate");
            Date workstartdate = null;
            try {
                // A start date that fails to parse drops the row.
                workstartdate = HRDateTimeUtils.parseDate(String.valueOf(eStartDate));
            } catch (ParseException e) {
                iterator.remove();
                continue;
            }
            //根据工号，判断人员信息是否存在
            DynamicObject employee = service.queryEmployee(employeeNumber, workstartdate);
            if(HRObjectUtils.isEmpty(employee)){
                iterator.remove();
                continue;
            }
            // For example, if the entry already holds employee 100, any file row that resolves to
            // 100 is removed here.
            long employeeId = (long) employee.getLong("id");
            // participatingEmpIds is extended inside this loop, so a later file row for the same
            // employee fails this check.
            if(participatingEmpIds.contains(employeeId)){
                iterator.remove();
                continue;
            }
            // The id is recorded before the position lookup. If this row is then dropped for
            // lacking a position, later rows for the same employee are still rejected as
            // duplicates.
            participatingEmpIds.add(employeeId);

            //查询任职经历是否存在
            DynamicObject[] queryMainPosByEmployees = SihcEmpPosOrgRelService.getInstance().queryMainPosByEmployee(Lists.newArrayList(employeeId));
            if(ArrayUtils.isEmpty(queryMainPosByEmployees)){
                iterator.remove();
                continue;
            }
            // Only ids are written for the references, so the backfill must resolve the employee
            // and position records from these ids.
            JSONObject jsonEmployee = new JSONObject();
            jsonEmployee.put("id", employee.getLong("id"));

            JSONObject jsonEmpposorgrel = new JSONObject();
            jsonEmpposorgrel.put("id",queryMainPosByEmployees[0].getLong("id"));

            // The row's JSON object is changed in place, so rowDatas passes on the filled
            // references without being rebuilt.
            rsrentity.put("impemployee",jsonEmployee);
            rsrentity.put("impemppg",jsonEmpposorgrel);
        }

        // Redraws the entry table so the form shows the backfilled rows.
        beforeBackFillDataEventArgs.getFormView().updateView("replanempentry");
    }

    @Override
    public void afterBackFillData(AfterBackFillDataEventArgs afterBackFillDataEventArgs) {

    }

}
