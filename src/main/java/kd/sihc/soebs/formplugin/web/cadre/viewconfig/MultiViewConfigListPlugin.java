/*
 * Handles the view configuration list toolbar. A click on the preview item opens a preview of
 * exactly one selected row through InfoGroupHelper. After data binding, the refresh and close
 * buttons are hidden when the list was opened with the custom parameter openSource set to hrbm.
 */
package kd.sihc.soebs.formplugin.web.cadre.viewconfig;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.list.IListView;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.sdk.hr.hspm.business.helper.InfoGroupHelper;

/**
 * 视图配置列表，支持单条数据预览。
 */
public class MultiViewConfigListPlugin extends HRDataBaseList implements ItemClickListener {

	private static final String OPEN_SOURCE = "openSource";
	private static final String APP_HRBM = "hrbm";

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String itemKey = evt.getItemKey();
		if ("preview".equals(itemKey)) {
			doPreview();
		}
	}
  
	private void doPreview() {
		IListView listView = (IListView) this.getView();
		ListSelectedRowCollection selectedRows = listView.getSelectedRows();
		// With no selection, null or empty, the method returns silently and shows no message.
		if (selectedRows == null || selectedRows.size() == 0) {
			return;
		}
		// Two or more selected rows only raise an error notification, because the preview takes a
		// single primary key.
		if (selectedRows.size() != 1) {
			this.getView()
					.showErrorNotification(ResManager.loadKDString("不支持批量预览，请重新选择数据。", "MultiViewConfigListPlugin_0",
							"sihc-soebs-formplugin", new Object[0]));
		} else {
			InfoGroupHelper.showPreview(selectedRows.get(0).getPrimaryKeyValue(), this.getView());
		}

	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		if (isHRBM()) {
			this.getView().setVisible(false, new String[] { "tblrefresh", "tblclose1" });
		}
	}

	/**
	 * A missing custom parameter gives null, so the check is false and the buttons stay visible.
	 */
	private boolean isHRBM() {
		return APP_HRBM.equals(this.getView().getFormShowParameter().getCustomParam(OPEN_SOURCE));
	}

}
