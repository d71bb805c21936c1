/*
 * Handles the edit form for a report plan and keeps its parent views in step with it. For a new
 * plan it pre-fills the current user and, when a type is passed in, the plan type. Before save or
 * delete, it cancels the operation when the grandparent view's cancel-right flag is 1. Before
 * save, it also rejects a name already used for the same type. After a successful save or delete,
 * it hides the default message, shows its own notice on the parent view and refreshes that view. A
 * save also writes the plan id into the parent's page cache and reselects the plan in the
 * grandparent's "report" field.
 */
package kd.sihc.soebs.formplugin.web.report;

import com.google.common.collect.Sets;

import java.util.EventObject;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sihc.soebs.business.domain.roster.ReportPlanDomainService;
import kd.sihc.soebs.formplugin.web.report.helper.ReportDisplayHelper;

public class ReportPlanPlugin extends HRDataBaseEdit {
    /**
     * Key in the parent view's page cache for the id of the plan just saved; it is removed again
     * on cancel or delete.
     */
    private static final String CACHE_SELECTID = "cache_selectid";
    // 取消按钮标识
    private static final String OP_CANCEL = "donothing_cancel";

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // Defaults are applied only to new plans; an opened plan keeps its stored person and type.
        if (OperationStatus.ADDNEW.equals(this.getView().getFormShowParameter().getStatus())) {
            IFormView view = this.getView();
            IDataModel dataModel = this.getModel();
            dataModel.setValue("person", RequestContext.get().getCurrUserId());
            String type = (String)view.getFormShowParameter().getCustomParam("type");
            // The type is set only when the "type" custom parameter is non-empty, and the stored
            // value comes from ReportDisplayHelper.getType rather than the raw parameter.
            if (!HRStringUtils.isEmpty(type))
                dataModel.setValue("type", ReportDisplayHelper.getType(view));
            // Clearing the changed flag keeps these programmatic defaults from counting as user
            // edits.
            dataModel.setDataChanged(false);
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate)args.getSource();
        String key = source.getOperateKey();
        Set<String> opSet = Sets.newHashSet(new String[] {"save", "delete"});
        if (opSet.contains(key)) {
            // The permission check needs a grandparent view; without one, save and delete go
            // straight on to the checks below.
            if (Objects.nonNull(this.getView().getParentView().getParentView())) {
                int cancelRight =
                    this.getView().getParentView().getParentView().getFormShowParameter().getCancelRight();
                // 权限变更判断
                if (1 == cancelRight) {
                    this.getView().showConfirm(ResManager.loadKDString(
                        "对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。", "ReportPlanConfigPlugin_5",
                        "sihc-soebs-formplugin", new Object[0]), MessageBoxOptions.None);
                    // Cancelling and returning here also skips the duplicate-name check for a
                    // save.
                    args.setCancel(true);
                    return;
                }
            }
        }
        if ("save".equals(key)) {
            IDataModel model = this.getModel();
            OrmLocaleValue newName = (OrmLocaleValue)model.getValue("name");
            String name = newName.getLocaleValue();
            // An empty name skips the duplicate check, and the save is not cancelled at this
            // point.
            if (HRStringUtils.isEmpty(name)) {
                return;
            }
            Long id = (Long)model.getValue("id");
            // The lookup is scoped by the plan's type, so the same name may exist under another
            // type; the current id is passed along with it.
            if (ReportPlanDomainService.isExist(model.getDataEntity().getString("type"), name, id)) {
                this.getView().showTipNotification(ResManager.loadKDString("方案名称重复，请重新输入。",
                    "ReportPlanPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A null operation result counts as success; only an explicit failure stops the follow-up
        // below.
        if (args.getOperationResult() != null && !args.getOperationResult().isSuccess()) {
            return;
        }
            String key = args.getOperateKey();
            handleSave(args, key);
            handleDelete(args, key);
            // Cancel and delete both drop the parent's cached selection so it no longer refers to
            // this plan; for delete this runs after handleDelete.
            if ("donothing_cancel".equals(key) || "delete".equals(key)) {
                IFormView parentView = this.getView().getParentView();
                if (parentView != null) {
                    parentView.getPageCache().remove("cache_selectid");
                    parentView.updateView();
                    this.getView().sendFormAction(parentView);
                }
            }
    }

    /**
     *
     * 处理保存动作
     *
     */
    private void handleSave(AfterDoOperationEventArgs args, String key) {
        // The id is cached on the parent before the parent refreshes, so the refresh can read the
        // newly saved plan.
        if ("save".equals(key)) {
            DynamicObject dy = this.getModel().getDataEntity();
            Long id = dy.getLong("id");
            IFormView view = this.getView();
            IFormView parentView = view.getParentView();
            // 写入缓存，保存方案
            HRPageCache pageCache = new HRPageCache(parentView);
            pageCache.put(CACHE_SELECTID, String.valueOf(id));
            this.handleOtherSave();
            // The default message is hidden so that the success notice appears once, on the parent
            // view.
            args.getOperationResult().setShowMessage(false);
            // 将返回结果会显示在父页面
            parentView.showSuccessNotification(ResManager.loadKDString("保存成功。",
                "ReportDisplayEntryPlugin_8", "sihc-soebs-formplugin", new Object[0]));
            parentView.updateView();
            parentView.invokeOperation("refresh");
            // 通知父页面，该页面保存数据
            this.getView().sendFormAction(parentView);
            // 强制刷新方案列表
            parentView.getParentView().getModel().setValue("report", null);
            parentView.getParentView().updateView("report");
            // Setting the value to null, updating the control and then setting the id again
            // ensures a real value change even when the same plan was already selected, so the
            // plan list refreshes.
            parentView.getParentView().getModel().setValue("report", id);
            this.getView().sendFormAction(parentView.getParentView());
        }

    }

    /**
     *
     * 处理删除动作
     *
     */
    private void handleDelete(AfterDoOperationEventArgs args, String key) {
        if ("delete".equals(key)) {
            IFormView parentView = this.getView().getParentView();
            // As with save, the default message is replaced by a notice on the parent view.
            args.getOperationResult().setShowMessage(false);
            parentView.showSuccessNotification(ResManager.loadKDString("删除成功",
                "ReportDisplayEntryPlugin_9", "sihc-soebs-formplugin", new Object[0]));
            parentView.updateView();
            // 通知父页面，该页面删除数据
            this.getView().sendFormAction(parentView);
        }
    }

    /**
     * Extension hook that handleSave calls after writing the cache and before the parent views are
     * notified; it does nothing by default.
     */
    protected void handleOtherSave() {}
}
