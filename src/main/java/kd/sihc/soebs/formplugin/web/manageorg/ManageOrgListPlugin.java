/*
 * Controls operations on the management-scope list: the "enable" operation is cancelled with a tip
 * when more than one row is selected. All other operations go to the base plugin unchanged.
 */
package kd.sihc.soebs.formplugin.web.manageorg;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;

public class ManageOrgListPlugin extends HRDynamicListBasePlugin {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if("enable".equals(operateKey)) {
            ListView view = (ListView)this.getView();
            ListSelectedRowCollection selectedRows = view.getSelectedRows();
            // Zero or one selected row passes; for example, selecting 2 rows cancels enable.
            if (selectedRows.size() > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("只允许选择1条数据操作。", "ManageOrgListPlugin_0", "sihc-soebs-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }
}
