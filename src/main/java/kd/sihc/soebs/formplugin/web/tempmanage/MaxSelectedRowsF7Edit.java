/*
 * Blocks the "btnok" confirm button of a list when the rows selected in "billlistap" exceed a
 * limit. The limit is read from the "maxSelectNumber" custom parameter and is 200 when that
 * parameter is absent. beforeClick cancels the click whenever handleOutMaxSelectNum reports an
 * overflow, which also shows the tip.
 */
package kd.sihc.soebs.formplugin.web.tempmanage;

import java.util.EventObject;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 单据列表最大选择N条数据校验插件
 */
public class MaxSelectedRowsF7Edit extends AbstractListPlugin {
    private static final String BTN_OK = "btnok";
    private static final String KEY_MAXSELECTNUMBER = "maxSelectNumber";

    @Override
    public void registerListener(EventObject ee) {
        super.registerListener(ee);

        // The literal matches BTN_OK, which isCancel compares against the clicked control's key.
        this.addClickListeners(new String[]{"btnok"});
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control ctrl = (Control)evt.getSource();
        if(isCancel(ctrl)) {
            evt.setCancel(true);
        }
    }

    /**
     * 判断是否需要阻断，默认为最大200条
     */
    private boolean isCancel(Control ctrl) {
        if(BTN_OK.equals(ctrl.getKey())) {
            // The parameter is parsed through toString and Integer.parseInt, so a non-numeric
            // value throws NumberFormatException.
            Object maxSelectNumberObj = this.getView().getFormShowParameter().getCustomParam(KEY_MAXSELECTNUMBER);
            //用户未设置，默认200条数据
            if(maxSelectNumberObj != null) {
                int maxSelectNumber = Integer.parseInt(maxSelectNumberObj.toString());
                return handleOutMaxSelectNum(this, maxSelectNumber);
            } else {
                return handleOutMaxSelectNum(this, 200);
            }
        }
        return false;
    }

    /**
     * 处理判断是否超过最大选择条数，超过后返回true，阻断
     */
    public static boolean handleOutMaxSelectNum(AbstractListPlugin listPlugin, int maxSelectedNums){
        //获取列表
        BillList billList = (BillList)listPlugin.getControl("billlistap");
        //获取用户选择的数据
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        // The check is strictly greater than: with a limit of 50, 50 rows pass, while 51 are
        // blocked and the tip shows 50.
        if(selectedRows.size() > maxSelectedNums){
            listPlugin.getView().showTipNotification(
                    String.format(Locale.ROOT,
                            ResManager.loadKDString("最多可选择%s条数据执行。","MaxSelectedRowsF7Edit_0",
                                    "sihc-soebs-formplugin", new Object[0]),maxSelectedNums));
            return true;
        }
        return false;
    }
}
