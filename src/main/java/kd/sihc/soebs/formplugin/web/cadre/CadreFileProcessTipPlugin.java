/*
 * Fills the "content" field of a tip form with processing records for the employee behind a cadre
 * file. On new-data creation it reads the cadre file id passed as "id", loads that file's
 * employee, then queries "soecs_orgprocessing" and "soecs_reminqadm" with the same five filters.
 * Both result sets are converted to CadreFileProcessDto lists, merged in that order, turned into
 * text by CadreFileProcessUtil and joined with blank lines. Any exception is logged and shown as
 * an error notification instead of breaking the form.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soebs.business.util.CadreFileProcessUtil;
import kd.sihc.soebs.common.constants.cadre.CadreFileProcessDto;

public class CadreFileProcessTipPlugin extends HRDynamicFormBasePlugin {
    private static final Log LOG = LogFactory.getLog(CadreFileProcessTipPlugin.class);

    private static final HRBaseServiceHelper ORG_PROCESS_HELPER = new HRBaseServiceHelper("soecs_orgprocessing");
    private static final HRBaseServiceHelper REMIND_HELPER = new HRBaseServiceHelper("soecs_reminqadm");

    @Override
    public void afterCreateNewData(EventObject e) {
        try {
            Long cadreFileId = (Long)this.getView().getFormShowParameter().getCustomParam("id");

            HRBaseServiceHelper cadreFileHelper = new HRBaseServiceHelper("soebs_cadrefile");
            // Only the "employee" property is loaded, which is all getProcessInfo reads.
            DynamicObject cadreFileDy = cadreFileHelper.queryOne("employee", cadreFileId);
            // When no cadre file matches the id, nothing is queried and "content" stays as
            // created.
            if (cadreFileDy != null) {
                getProcessInfo(cadreFileDy);
            }

        } catch (Exception exception) {
            LOG.error("afterCreateNewData error: ", exception);
            // String.valueOf turns a null exception message into the text "null" rather than
            // failing inside the handler.
            this.getView().showErrorNotification(String.valueOf(exception.getMessage()));
        }
    }

    private void getProcessInfo(DynamicObject cadreFileDy){

        List<CadreFileProcessDto> processDtoList = new ArrayList<>(10);
        long employeeId = cadreFileDy.getLong("employee.id");
        QFilter employeeFilter = new QFilter("employee","=",employeeId);
        QFilter versionFilter = new QFilter("iscurrentversion","=","1");
        QFilter dataStatusFilter = new QFilter("datastatus","=", "1");
        // Requires a processing date to be present.
        QFilter dateFilter = new QFilter("processingdate","is not null", "0");
        // Records whose impact period is 0 are excluded from both queries.
        QFilter periodFilter = new QFilter("impactperiod", "!=", 0);
        // The org processing query also selects processingresult, which the reminder query below
        // does not.
        DynamicObject[] orgProcessQuery = ORG_PROCESS_HELPER.query("processingdate,processingtype," +
                "processingresult,handleopi,impactperiod", new QFilter[]{employeeFilter, versionFilter, dataStatusFilter,dateFilter,
                periodFilter});
        if(orgProcessQuery!=null && orgProcessQuery.length >0){
            // This source passes true to the converter, while the reminder source below passes
            // false.
            List<CadreFileProcessDto> dtoList = CadreFileProcessUtil.getProcessDtoByDynamicObject(Arrays.asList(orgProcessQuery), true);
            if(HRCollUtil.isNotEmpty(dtoList)){
                processDtoList.addAll(dtoList);
            }
        }

        DynamicObject[] remindQuery = REMIND_HELPER.query("processingdate,processingtype," +
                "handleopi,impactperiod", new QFilter[]{employeeFilter,versionFilter,dataStatusFilter,dateFilter,
                periodFilter});
        if(remindQuery!=null && remindQuery.length >0){
            List<CadreFileProcessDto> dtoList = CadreFileProcessUtil.getProcessDtoByDynamicObject(Arrays.asList(remindQuery), false);
            if(HRCollUtil.isNotEmpty(dtoList)){
                processDtoList.addAll(dtoList);
            }
        }
        // If neither query yields entries, showProcessingInfo is skipped and "content" is left
        // untouched.
        if(processDtoList.size()>0){
            showProcessingInfo(processDtoList);
        }

    }

    private void showProcessingInfo(List<CadreFileProcessDto> processDtoList){
        List<String> processingInfo = CadreFileProcessUtil.getProcessingInfo(processDtoList);
        if (HRCollUtil.isEmpty(processingInfo)) {
            return;
        }
        // For info lines "A" and "B" the result is "A\n\nB", so each record is separated by an
        // empty line.
        String info = String.join("\n\n", processingInfo);
        this.getView().getModel().setValue("content",info);
    }

}
