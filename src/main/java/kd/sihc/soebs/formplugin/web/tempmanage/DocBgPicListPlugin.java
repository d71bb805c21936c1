/*
 * List plugin for "soebs_docbackpic" records. Clicking the "number" link opens the record
 * read-only in a modal window. The list is sorted by creation time, newest first. Delete, enable
 * and disable are refused when more than 200 rows are selected.
 */
package kd.sihc.soebs.formplugin.web.tempmanage;

import java.util.Arrays;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class DocBgPicListPlugin extends HRDataBaseList{

    /**
     * Operations whose selected-row count is capped in beforeDoOperation.
     */
    private static final List<String> opString =  Arrays.asList("delete", "enable", "disable");

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        IListView listview =  (IListView)this.getView();
        long docBgPicId = (long) listview.getFocusRowPkId();
        String fieldKey = args.getHyperLinkClickEvent().getFieldName();
        // Default link handling is cancelled for every field, so a click on any link field other
        // than "number" does nothing.
        args.setCancel(true);
        if(HRStringUtils.equals("number", fieldKey)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soebs_docbackpic");
            // Checking existence first makes a row deleted elsewhere show a tip instead of opening
            // an empty form.
            if (serviceHelper.isExists(docBgPicId)) {
                BaseShowParameter showParameter = new BaseShowParameter();
                showParameter.setStatus(OperationStatus.VIEW);
                showParameter.setPkId(docBgPicId);
                showParameter.setFormId("soebs_docbackpic");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(showParameter);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("您要读取的公文背景图数据在系统中不存在，可能已经被删除。","DocBgPicListPlugin_0", "sihc-soebs-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent){
        super.setFilter(setFilterEvent);
        setFilterEvent.setOrderBy("createtime desc");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // The check is strictly greater than, so 200 selected rows pass and 201 are refused.
        if(opString.contains(operateKey) && args.getListSelectedData().size() > 200) {
            this.getView().showTipNotification( "最多可选择200条数据执行。");
            args.setCancel(true);
        }
    }
}
