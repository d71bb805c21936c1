// Stand-in of the platform's attachment panel (kd.bos) for running the plugins here: its files (the bill's stored attachments,
// then uploads), listeners and extra buttons; uploads are temp files whose list the page cache keeps under "TampAttCache"+pageId.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.events.AttachmentOperaClickListener;
import kd.bos.form.control.events.UploadListener;
import kd.bos.host.HostLog;
import kd.bos.servicehelper.AttachmentServiceHelper;

public class AttachmentPanel extends Control {
    private List<Map<String, Object>> data;
    private final List<UploadListener> uploadListeners = new ArrayList<>();
    private final List<AttachmentOperaClickListener> operaClickListeners = new ArrayList<>();

    public List<Map<String, Object>> getAttachmentData() {
        if (data == null) {
            Object pk = view.getModel().getDataEntity().getPkValue();
            data = pk == null ? new ArrayList<>() : AttachmentServiceHelper.getAttachments(view.getEntityId(), pk, key);
        }
        return data;
    }

    public void addAttachOperaBtn(List<AttachBtnOption> buttons) {
        HostLog.add("attachment buttons: " + key + " " + buttons);
    }

    public void addOperaClickListener(AttachmentOperaClickListener listener) {
        operaClickListeners.add(listener);
    }

    public List<AttachmentOperaClickListener> getOperaClickListeners() {
        return operaClickListeners;
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public List<UploadListener> getUploadListeners() {
        return uploadListeners;
    }

    public void upload(List<Map<String, Object>> attachments) {
        getAttachmentData().addAll(attachments);
        attachments.forEach(a -> HostLog.add("attachment: " + key + " " + a.get("name") + " " + a.get("url")));
    }

    public void bindData(List<Map<String, Object>> attachments) {
        HostLog.add("attachments bound: " + key + " " + attachments.size());
    }

    public AttachmentModel getAttachmentModel() {
        return new AttachmentModel();
    }

    /** The stored attachments of the panel's bill. */
    public class AttachmentModel {

        public void remove(IDataModel model, Map<String, Object> attachment) {
            getAttachmentData().removeIf(a -> attachment.get("uid").equals(a.get("uid")));
            AttachmentServiceHelper.remove(view.getEntityId(), model.getDataEntity().getPkValue(), attachment.get("uid"));
        }
    }
}
