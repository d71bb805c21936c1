/*
 * Runs the exit dialog for reserve cadres. The selected archives arrive as a Base64-serialized
 * DynamicObject array under "removeBakCadreObjs", and one entry row is filled per archive before
 * binding. Before an operation, a single-row dialog is checked against the stored archive status
 * and cancelled if that status has changed. After a successful operation, the rows' archives are
 * passed to the "deletebakcadre" operation on soebs_bakcadrefile, carrying the exit type, the
 * application situation and the reason as option variables.
 */
package kd.sihc.soebs.formplugin.web.bakcadre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sihc.soebs.business.domain.bakcadre.BakCadreFileService;
import kd.sihc.soebs.formplugin.web.common.ListSelectCountCheck;

/**
 * @Description 后备干部退出弹窗
 */
public class RemoveBakCadrePlugin extends AbstractFormPlugin implements ClickListener,
        ListSelectCountCheck {

    @Override
    public void registerListener(EventObject eventObject) {
        // Adds no listeners beyond those of the base class.
        super.registerListener(eventObject);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter parameter = getView().getFormShowParameter();
        String paramValue = (String) parameter.getCustomParam("removeBakCadreObjs");
        DynamicObject[] objects = (DynamicObject[]) SerializationUtils.deSerializeFromBase64(paramValue);
        EntryGrid grid = (EntryGrid) this.getControl("entryentity");
        // 清除空行
        grid.getModel().clearNoDataRow();
        // After empty rows are cleared, exactly one row is created per archive, so row k receives
        // objects[k].
        grid.getModel().batchCreateNewEntryRow("entryentity", objects.length);
        // The counter lives in an AtomicInteger because a lambda cannot change a captured local
        // int.
        AtomicInteger index = new AtomicInteger(0);
        Arrays.asList(objects).forEach( object -> {
            int current = index.getAndIncrement();
            this.getModel().setValue("bakcadre",objects[current], current);
        });
        this.getView().updateView("entryentity");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        //数据是否已经发生变化
        EntryGrid grid = (EntryGrid) this.getControl("entryentity");
        DynamicObject[] objects = grid.getEntryData().getDataEntitys();
        // The first row's archive is reloaded by id to read its current stored statuses. The
        // cancel applies only when the dialog has one row and either businessstatus or datastatus
        // is "-1".
        DynamicObject bakcadre = objects[0].getDynamicObject("bakcadre");
        bakcadre = BakCadreFileService.getBakcadreFileById(bakcadre.getLong("id"));
        if(objects.length == 1 && bakcadre != null &&
                ("-1".equals(bakcadre.getString("businessstatus")) || "-1".equals(bakcadre.getString("datastatus"))) ){
            this.getView().showTipNotification(ResManager.loadKDString("数据已发生变化，请重新操作。",
                    "BakCadreRemove_0","sihc-soebs-formplugin", new Object[0]));
            // 取消操作
            args.setCancel(true);
        }
        // The selection-count check runs after the status check whether or not that check
        // cancelled.
        listSelectCountCheck(getView(), args, args.getListSelectedData());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult result = afterDoOperationEventArgs.getOperationResult();
        // Exit is triggered only after the dialog's own operation has succeeded.
        if (result == null || !result.isSuccess()) {
            return;
        }
        String reason = this.getModel().getDataEntity().getString("reason");
        DynamicObject exitType = this.getModel().getDataEntity().getDynamicObject("exittype");
        String appsituation = this.getModel().getDataEntity().getString("appsituation");
        DynamicObjectCollection bakCadreColl =
                this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        List<DynamicObject> bakCadreList = new ArrayList<>(bakCadreColl.size());
        // Rows without an archive are skipped, so the array passed on may be shorter than the
        // entry.
        bakCadreColl.forEach(entity -> {
            if (entity.getDynamicObject("bakcadre") != null) {
                bakCadreList.add(entity.getDynamicObject("bakcadre"));
            }
        });
        DynamicObject[] rvBakCadres = new DynamicObject[bakCadreList.size()];
        bakCadreList.toArray(rvBakCadres);
        OperateOption operateOption = OperateOption.create();
        // 当前业务应用id
        String metadataId = "3CUZVOXOG9E8";
        operateOption.setVariableValue("currbizappid",metadataId);
        // The exit type is an object, so it is Base64-serialized to travel as a string option.
        operateOption.setVariableValue("exittype",SerializationUtils.serializeToBase64(exitType));
        operateOption.setVariableValue("appsituation",appsituation);
        operateOption.setVariableValue("reason",reason);
        OperationResult operationResult = OperationServiceHelper.executeOperate("deletebakcadre",
                "soebs_bakcadrefile", rvBakCadres, operateOption);
        // Success shows a short notice on the parent; otherwise the parent shows the full
        // operation result with its per-record errors.
        if (operationResult.isSuccess()) {
            this.getView().getParentView().showSuccessNotification(
                    ResManager.loadKDString("后备干部退出成功。", "BakCadreRemove_1",
                            "sihc-soebs-formplugin", new Object[0]));
        } else {
            this.getView().getParentView().showOperationResult(operationResult);
        }
    }


}
