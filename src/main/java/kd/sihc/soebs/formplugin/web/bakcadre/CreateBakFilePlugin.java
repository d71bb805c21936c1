/*
 * Runs a pre-check on files picked in a parent list and shows them in a dialog grid.
 * beforeBindData loads the records whose ids arrive in the idList parameter into entryentity rows,
 * and setting validdate copies it into every row's meettime. For the sihc_precheck operation, the
 * permission check uses the generation operation of the parent list's bill form over all row ids.
 * After that operation, rows that did not succeed are removed, and error messages that carry a
 * full-width colon get the file's fullname in front. The batchconfig button's tips are refused
 * while no grid row is selected.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.form.SoeAbstractFormPlugin;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;
import kd.sihc.soebs.business.queryservice.TobeIntoPoolFileQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class CreateBakFilePlugin extends SoeAbstractFormPlugin implements TipsListener {
    /**
     * Loads the grid rows by id and the fullnames used to rewrite error messages.
     */
    TobeIntoPoolFileQueryService tobeIntoPoolFileQueryService = ServiceFactory.getService(TobeIntoPoolFileQueryService.class);

    private  final SimpleDateFormat SIMPLE_DATE_FORMAT =  new SimpleDateFormat("yyyy-MM-dd hh-mm-ss");

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("validdate");
        Button batch = this.getControl("batchconfig");
        // Registering this plugin as a tips listener makes beforeShowTips run before the
        // batchconfig button shows its tips.
        batch.addTipsListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // idList must be present and hold a JSON array of numbers, for example "[101,102]".
        List<Long> idList = JSON.parseArray(this.getView().getFormShowParameter().getCustomParam("idList").toString(), Long.class);
        List<DynamicObject> dynamicObjects = tobeIntoPoolFileQueryService.queryAllPropertiesByIds(idList);
        // rows is the index of the row just appended, so each set lands on the new row. This holds
        // only while the entry starts with no rows.
        int rows = 0;
        for (DynamicObject dynamicObject : dynamicObjects) {
            this.getModel().createNewEntryRow("entryentity");
            this.getModel().getEntryEntity("entryentity").get(rows).set("fullname",dynamicObject.getString("fullname"));
            this.getModel().getEntryEntity("entryentity").get(rows).set("fullnumber",dynamicObject.getString("fullnumber"));
            this.getModel().getEntryEntity("entryentity").get(rows).set("meettime",dynamicObject.getDate("meettime"));
            this.getModel().getEntryEntity("entryentity").get(rows).set("company",dynamicObject.getDynamicObject("company"));
            this.getModel().getEntryEntity("entryentity").get(rows).set("adminorg",dynamicObject.getDynamicObject("adminorg"));
            this.getModel().getEntryEntity("entryentity").get(rows).set("reportorg",dynamicObject.getDynamicObject("reportorg"));
            this.getModel().getEntryEntity("entryentity").get(rows).set("employeeid",dynamicObject.getLong("employee.id"));
            // The file's primary key is kept in the row's id so that beforeCheckAuthor and
            // doRemoveFailRow can read it back.
            this.getModel().getEntryEntity("entryentity").get(rows).set("id",dynamicObject.getLong("id"));
            rows++;
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);

        String propName = args.getProperty().getName();
        // Only a non-null new value triggers the copy, so clearing validdate leaves meettime as it
        // is. For example, with three rows, picking a date sets all three meettime cells to it.
        if(HRStringUtils.equals(propName,"validdate") &&  args.getChangeSet()[0].getNewValue()!= null){
           // 将 validdate 批量填入各分录的 meettime
            int rows = this.getModel().getEntryEntity("entryentity").size();
            for (int i=0; i< rows;i++){
                this.getModel().setValue("meettime",this.getModel().getDataEntity().getDate("validdate"),i);
            }
        }
    }

    @Override
    public void beforeCheckAuthor(BeforeCheckAuthorEventArgs eventArgs) {
        super.beforeCheckAuthor(eventArgs);
        // The check runs on every grid row, not just the selected ones. The cast requires the
        // dialog to have been opened from a list view.
        if("sihc_precheck".equals(eventArgs.getOption().getOperateKey())){
            eventArgs.setOperationKey("generation");
            eventArgs.setEntityNumber(((IListView)this.getView().getParentView()).getBillFormId());
            DynamicObjectCollection entity = this.getModel().getEntryEntity("entryentity");
            List<Long> certificateIdList = entity.stream().map(obj -> obj.getLong("id")).collect(Collectors.toList());
            eventArgs.setIds(certificateIdList.toArray());
        }

    }

    @Override
    public void updateOperationResult(OperationResult operationResult, String operationKey) {
        super.updateOperationResult(operationResult, operationKey);
        // When the result covers any count other than one bill, including zero, the pk of each
        // error or validation entry is collected and passed to the overload below. A single-bill
        // result keeps its messages.
        if(operationResult != null && operationResult.getBillCount() != 1){
            List<Object> pkValueList = Lists.newArrayListWithCapacity(operationResult.getBillCount());
            Optional.ofNullable(operationResult.getAllErrorOrValidateInfo()).ifPresent(errorValidate -> errorValidate.forEach(result -> {
                OperateInfo operateInfo = (OperateInfo)result;
                Object pkValue = operateInfo.getPkValue();
                pkValueList.add(pkValue);
            }));
            updateOperationResult(operationResult, pkValueList.toArray());
        }
    }

    @Override
    public void doRemoveFailRow(OperationResult operationResult, AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.doRemoveFailRow(operationResult, afterDoOperationEventArgs);
        if ("sihc_precheck".equals(afterDoOperationEventArgs.getOperateKey())) {
            // Duplicate success ids are merged by keeping the first. For example, rows 1, 2 and 3
            // with successes {1, 3} leave rows 1 and 3.
            Map<Object, Object> successIdMap = operationResult.getSuccessPkIds().stream().collect(Collectors.toMap(obj -> obj, Function.identity(), (v1, v2) -> v1));
            // 移除未成功的分录行
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
            dynamicObjectCollection.removeIf(nextObj -> !successIdMap.containsKey(nextObj.getLong("id")));
        }
    }

    @Override
    public void preAfterDoOperation(PreAfterDoOperationEventArgs preAfterDoOperationEventArgs) {
        super.preAfterDoOperation(preAfterDoOperationEventArgs);
        // Every operation's pre-after step is reported under the key confirm.
        preAfterDoOperationEventArgs.setOperationKey("confirm");
    }
    /**
     * Each pk must be a Long. The files are loaded by these ids into an id-to-fullname map, and an
     * error entry is renamed only when its pk object matches a loaded id.
     */
    public void updateOperationResult(OperationResult operationResult, Object[] primaryKeyValue) {

        List<Long> selectIdList = new ArrayList<>(primaryKeyValue.length);
        for (Object id : primaryKeyValue) {
            selectIdList.add((Long) id);
        }
        Map<Object, String> certNumberMap = Maps.newHashMapWithExpectedSize(8);
        DynamicObject[] certificateObjList = tobeIntoPoolFileQueryService.queryByIds(selectIdList);
        for (DynamicObject certificateObj : certificateObjList) {
            certNumberMap.put(certificateObj.getLong("id"),certificateObj.getString("fullname"));
        }
        Optional.ofNullable(operationResult.getAllErrorOrValidateInfo()).ifPresent(errorValidate -> errorValidate.forEach(result -> {
            OperateInfo operateInfo = (OperateInfo)result;
            Object pkValue = operateInfo.getPkValue();
            String name = certNumberMap.get(pkValue);
            if (name != null && operateInfo.getMessage().contains("：")) {
                // Keeps the message from the first full-width colon on and puts the file's
                // fullname in front: fullname "N" with message "X：reason" gives "N：reason". A
                // message without "：" is left as it is.
                operateInfo.setMessage(name + operateInfo.getMessage().substring(operateInfo.getMessage().indexOf("：")));
            }
        }));
    }


    @Override
    public void beforeShowTips(BeforeShowTipsEvent beforeShowTipsEvent) {
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        // With no row selected, a tip is shown and cancelling the event keeps the batchconfig tips
        // from appearing.
        if(0 == selectRows.length){
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "CreateBakFilePlugin_0", "sihc-soebs-formplugin", new Object[0]));
            beforeShowTipsEvent.setCancel(true);
        }
    }

    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {
    }
}
