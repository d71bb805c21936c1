/*
 * Guards a list operation or toolbar click by how many rows are selected. Each overload asks
 * selectCountTip for a message; when one comes back it shows it as a tip, cancels the event and
 * returns true, so a caller should stop on true. No selection or a null collection gives the
 * choose-data tip, and more than MAX_SELECT_COUNT rows gives the limit tip.
 */
package kd.sihc.soebs.formplugin.web.common;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * 列表选中数据条数校验：未选数据或超过上限时提示并取消，返回 true 表示已拦截
 */
public interface ListSelectCountCheck {

    /**
     * Inclusive limit: 1000 selected rows pass and 1001 are refused; the limit tip text spells out
     * 1000 itself, so it does not follow a change here.
     */
    int MAX_SELECT_COUNT = 1000;

    default boolean listSelectCountCheck(IFormView view, BeforeDoOperationEventArgs args, ListSelectedRowCollection selectedRows) {
        String tip = selectCountTip(selectedRows);
        if (tip != null) {
            view.showTipNotification(tip);
            args.setCancel(true);
        }
        return tip != null;
    }

    default boolean listSelectCountCheck(IFormView view, BeforeItemClickEvent evt, ListSelectedRowCollection selectedRows) {
        String tip = selectCountTip(selectedRows);
        if (tip != null) {
            view.showTipNotification(tip);
            evt.setCancel(true);
        }
        return tip != null;
    }

    static String selectCountTip(ListSelectedRowCollection selectedRows) {
        // Null is tested before isEmpty, so a missing selection gets the same tip as an empty one
        // instead of failing.
        if (selectedRows == null || selectedRows.isEmpty()) {
            return ResManager.loadKDString("请选择要执行的数据。", "InpConvoMultiPlugin_0", "sihc-soebs-formplugin", new Object[0]);
        }
        if (selectedRows.size() > MAX_SELECT_COUNT) {
            return ResManager.loadKDString("最多可选择1000条数据。", "BakRemoveApprovalPlugin_2", "sihc-soebs-formplugin", new Object[0]);
        }
        return null;
    }
}
