/*
 * List view for Word templates that orders rows by syspresetseq, enable and modify time, each
 * descending. It cancels copy with a tip when the single selected row is one of three fixed ids.
 */
package kd.sihc.soebs.formplugin.web.wordtemplate;

import com.google.common.collect.Sets;

import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 复制操作过滤
 **/
public class WordFileTemplateList extends HRDataBaseList {

    /**
     * Primary keys of the records that copy refuses.
     */
    private static final Set<Long> NO_COPY_DATA = Sets.newHashSet(1010L,1020L,1030L);
    @Override
    public void setFilter(SetFilterEvent e){
        e.setOrderBy("syspresetseq desc,enable desc,modifytime desc");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if("copy".equals(operateKey)){
            ListSelectedRowCollection selectedRows = getSelectedRows();
            // The check applies only when exactly one row is selected; with several rows selected,
            // copy goes ahead.
            if(selectedRows.size()==1){
                Long pk = (Long)getSelectedRows().get(0).getPrimaryKeyValue();
                if(NO_COPY_DATA.contains(pk)){
                    args.setCancel(true);
                    getView().showTipNotification(ResManager.loadKDString("不可复制。","WordFileTemplateList_0","sihc-soebs-formplugin"));
                }
            }
        }
    }
}
