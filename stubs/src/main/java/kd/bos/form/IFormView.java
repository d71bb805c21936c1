// Stand-in of the platform's form view (kd.bos) for running the plugins here.
package kd.bos.form;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    String getPageId();

    String getEntityId();

    IFormView getParentView();

    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    void updateView(String key, int row);

    void previewAttachment(java.util.Map<String, Object> attachment);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void setStatus(kd.bos.bill.OperationStatus status);

    void showTipNotification(String msg);

    void showTipNotification(String msg, Integer duration);

    void showFieldTip(kd.bos.form.FieldTip fieldTip);

    void showErrorNotification(String msg);

    void showSuccessNotification(String msg);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String msg, MessageBoxOptions options);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    void showConfirm(String title, String msg, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener,
                     java.util.Map<Integer, String> buttonNames);

    <T> T getService(Class<T> type);

    void showForm(FormShowParameter parameter);

    void showOperationResult(OperationResult result);

    void showOperationResult(OperationResult result, String title);

    OperationResult invokeOperation(String key);

    OperationResult invokeOperation(String key, OperateOption option);

    void returnDataToParent(Object data);

    void close();

    void updateView();

    void updateView(String key);

    void download(String url);

    void updateControlMetadata(String key, java.util.Map<String, Object> metadata);

    void sendFormAction(IFormView view);

    void setFormTitle(LocaleString title);

    void cacheFormShowParameter();

    void executeClientCommand(String command, Object... args);
}
