/*
 * Opens the soebs_removebakapply bill in add-new mode for the selected records. The two show
 * methods differ only in show type: a new main tab for an application, a modal for a direct exit.
 * Both go through buildShowParameter, which passes the selected ids and the calling list's
 * resourceType as custom parameters. showPoolTips only displays a confirm telling the user the
 * exit approval parameter is off.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.ShowType;

/**
 * 后备干部退出：打开后备干部退出单（需审批时为申请单，否则为直接退出弹窗）
 * resourceType：1 后备干部档案列表，2 后备干部待办列表
 */
public class RemoveBakCadreFileService {

    private static final String REMOVE_BAK_APPLY = "soebs_removebakapply";

    /**
     * 发起退出申请（新页签）
     */
    public void showRemoveBakApp(IFormView view, List<Object> pkIds, String resourceType) {
        view.showForm(buildShowParameter(pkIds, resourceType, ShowType.MainNewTabPage));
    }

    /**
     * 直接退出（弹窗）
     */
    public void showRemoveBakPop(IFormView view, List<Object> pkIds, String resourceType) {
        view.showForm(buildShowParameter(pkIds, resourceType, ShowType.Modal));
    }

    /**
     * 未开启后备干部退出审批时的提示
     */
    public void showPoolTips(IFormView view, IFormPlugin plugin) {
        // The callback id btnok is bound to the given plugin, so that plugin receives the dialog's
        // close event.
        view.showConfirm(ResManager.loadKDString("未开启后备干部退出审批参数，无法发起退出申请，请前往后备干部配置-后备呈报参数配置下开启后备干部退出审批。",
                "RemoveBakCadreFileService_0", "sihc-soebs-business", new Object[0]), MessageBoxOptions.OK,
                new ConfirmCallBackListener("btnok", plugin));
    }

    private BillShowParameter buildShowParameter(List<Object> pkIds, String resourceType, ShowType showType) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(REMOVE_BAK_APPLY);
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.getOpenStyle().setShowType(showType);
        // The opened bill reads resourceType and ids from its custom parameters. The id list is
        // passed exactly as the caller gave it.
        showParameter.setCustomParam("resourceType", resourceType);
        showParameter.setCustomParam("ids", pkIds);
        return showParameter;
    }
}
