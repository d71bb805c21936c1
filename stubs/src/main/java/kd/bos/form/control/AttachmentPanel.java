// Stand-in of the platform's attachment panel (kd.bos) for running the plugins here: its files are what the client holds under its key
// (set as a JSON list, or shown by a plugin) and what the console's upload gives it (remove takes one
// out); its upload listeners, extra buttons and their click listeners; a record's stored files bound on load and kept by its save.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.events.AttachmentOperaClickListener;
import kd.bos.form.control.events.UploadListener;
import kd.bos.host.HostLog;
import kd.bos.servicehelper.AttachmentServiceHelper;

public class AttachmentPanel extends Control {
    private final List<UploadListener> uploadListeners = new ArrayList<>();
    private final List<Map<String, Object>> uploaded = new ArrayList<>();
    private final List<AttachmentOperaClickListener> operaClickListeners = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public List<UploadListener> getUploadListeners() {
        return uploadListeners;
    }

    public void addOperaClickListener(AttachmentOperaClickListener listener) {
        operaClickListeners.add(listener);
    }

    public List<AttachmentOperaClickListener> getOperaClickListeners() {
        return operaClickListeners;
    }

    public void addAttachOperaBtn(List<AttachBtnOption> buttons) {
        HostLog.add("attachment buttons: " + key + " " + buttons);
    }

    public List<Map<String, Object>> getAttachmentData() {
        List<Map<String, Object>> out = shown();
        uploaded.forEach(f -> out.add(new LinkedHashMap<>(f)));
        return out;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> shown() {
        List<Map<String, Object>> out = new ArrayList<>();
        Object value = view.getModel().getValue(key);
        if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) {
                out.add(new LinkedHashMap<>(o instanceof DynamicObject ? ((DynamicObject) o).values() : (Map<String, Object>) o));
            }
        }
        return out;
    }

    /** Shows the files in the panel (after those it holds). */
    public void upload(List<Map<String, Object>> attachments) {
        List<Map<String, Object>> files = shown();
        files.addAll(attachments);
        ((AbstractFormDataModel) view.getModel()).getDataEntity().set(key, files);
        attachments.forEach(a -> HostLog.add("attachment shown: " + key + " " + a.get("name")));
    }

    public void remove(Map<String, Object> attachment) {
        List<Map<String, Object>> files = shown();
        files.remove(attachment);
        ((AbstractFormDataModel) view.getModel()).getDataEntity().set(key, files);
        HostLog.add("attachment removed: " + key + " " + attachment.get("name"));
    }

    /** The panel shows these files (in place of those it holds). */
    public void bindData(List<Map<String, Object>> attachments) {
        show(attachments);
        HostLog.add("attachments bound: " + key + " " + attachments.size());
    }

    /** The stored files of the record the form loads. */
    public void load(Object pk) {
        bindData(AttachmentServiceHelper.getAttachments(view.getEntityId(), pk, key));
    }

    /** The record's save keeps the panel's files (temp uploads moved to the file service) and removes the stored ones it no longer holds. */
    public void save(Object pk) {
        List<Map<String, Object>> files = getAttachmentData();
        AttachmentServiceHelper.getAttachments(view.getEntityId(), pk, key).stream()
                .filter(stored -> files.stream().noneMatch(f -> String.valueOf(stored.get("uid")).equals(String.valueOf(f.get("uid")))))
                .forEach(stored -> AttachmentServiceHelper.remove(view.getEntityId(), pk, stored.get("uid")));
        files.forEach(f -> f.put("url", AttachmentServiceHelper.saveTempToFileService(String.valueOf(f.get("url")), "soebs", view.getEntityId(), pk,
                String.valueOf(f.get("name")))));
        AttachmentServiceHelper.upload(view.getEntityId(), pk, key, files);
        show(AttachmentServiceHelper.getAttachments(view.getEntityId(), pk, key));
    }

    private void show(List<Map<String, Object>> attachments) {
        uploaded.clear();
        ((AbstractFormDataModel) view.getModel()).getDataEntity().set(key, new ArrayList<>(attachments));
    }

    /** A file the user uploads in the client (the console's upload). */
    public void clientUpload(Map<String, Object> file) {
        uploaded.add(file);
    }

    /** A file the user removes in the client (the console's remove, by uid). */
    public void clientRemove(Object uid) {
        uploaded.removeIf(f -> String.valueOf(uid).equals(String.valueOf(f.get("uid"))));
        List<Map<String, Object>> files = shown();
        if (files.removeIf(f -> String.valueOf(uid).equals(String.valueOf(f.get("uid"))))) {
            // a shown file the user removes leaves the panel too
            ((AbstractFormDataModel) view.getModel()).getDataEntity().set(key, files);
        }
    }

    public AttachmentModel getAttachmentModel() {
        return new AttachmentModel();
    }

    /** The stored attachments of the panel's bill. */
    public class AttachmentModel {

        public void remove(IDataModel model, Map<String, Object> attachment) {
            clientRemove(attachment.get("uid"));
            AttachmentServiceHelper.remove(view.getEntityId(), model.getDataEntity().getPkValue(), attachment.get("uid"));
        }
    }
}
