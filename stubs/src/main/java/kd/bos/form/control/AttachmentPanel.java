// Stand-in of the platform's attachment panel (kd.bos) for running the plugins here: its files (the bill's stored attachments,
// then uploads), listeners and extra buttons; uploads are temp files whose list the page cache keeps under "TampAttCache"+pageId.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.events.AttachmentOperaClickListener;
import kd.bos.form.control.events.UploadListener;
import kd.bos.host.HostLog;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;

public class AttachmentPanel extends Control {
    private List<Map<String, Object>> data;
    private final List<UploadListener> uploadListeners = new ArrayList<>();
    private final List<AttachmentOperaClickListener> operaClickListeners = new ArrayList<>();

    /** The files the panel shows (the host changes them as the user does). */
    public List<Map<String, Object>> getFiles() {
        if (data == null) {
            Object pk = view.getModel().getDataEntity().getPkValue();
            data = pk == null ? new ArrayList<>() : AttachmentServiceHelper.getAttachments(view.getEntityId(), pk, key);
        }
        return data;
    }

    /** The panel's files as the client sends them: a fresh copy each time. */
    public List<Map<String, Object>> getAttachmentData() {
        List<Map<String, Object>> copy = new ArrayList<>();
        getFiles().forEach(f -> copy.add(new LinkedHashMap<>(f)));
        return copy;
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
        getFiles().addAll(attachments);
        attachments.forEach(a -> HostLog.add("attachment: " + key + " " + a.get("name") + " " + a.get("url")));
    }

    public void bindData(List<Map<String, Object>> attachments) {
        getFiles().clear();
        getFiles().addAll(attachments);
        HostLog.add("attachments bound: " + key + " " + attachments.size());
    }

    public AttachmentModel getAttachmentModel() {
        return new AttachmentModel();
    }

    /** The stored attachments of the panel's bill. */
    public class AttachmentModel {

        public void remove(IDataModel model, Map<String, Object> attachment) {
            getFiles().removeIf(a -> attachment.get("uid").equals(a.get("uid")));
            for (kd.bos.dataentity.entity.DynamicObject row : Store.query("bos_attachment", new QFilter("uid", "=", attachment.get("uid")))) {
                Store.delete("bos_attachment", row.getPkValue());
            }
            HostLog.add("attachment deleted: " + key + " " + attachment.get("uid"));
        }
    }
}
