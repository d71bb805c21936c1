// Stand-in of the platform's attachment panel (kd.bos) for running the plugins here: its files are those shown under its key in
// the model (set as a JSON list, or shown by a plugin), the bill's stored attachments (read when first asked) with the temp files
// the console's upload gives it (their list kept in the page cache under "TampAttCache"+pageId), and files uploaded as JSON
// objects; its upload listeners and extra buttons.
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
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class AttachmentPanel extends Control {
    private List<Map<String, Object>> data;
    private final List<Map<String, Object>> uploaded = new ArrayList<>();
    private final List<UploadListener> uploadListeners = new ArrayList<>();
    private final List<AttachmentOperaClickListener> operaClickListeners = new ArrayList<>();

    /** The bill's stored files (rows of bos_attachment by fbilltype, finterid, fattachmentpanel) and the temp files uploaded to it. */
    public List<Map<String, Object>> getFiles() {
        if (data == null) {
            data = new ArrayList<>();
            Object pk = view.getModel().getDataEntity().getPkValue();
            if (pk != null) {
                for (DynamicObject row : Store.query("bos_attachment", new QFilter("fbilltype", "=", view.getEntityId()),
                        new QFilter("finterid", "=", pk), new QFilter("fattachmentpanel", "=", key))) {
                    Map<String, Object> att = new LinkedHashMap<>();
                    att.put("attPkId", row.getPkValue());
                    for (String k : new String[]{"uid", "name", "url", "size"}) {
                        att.put(k, row.get(k));
                    }
                    att.put("status", "success");
                    data.add(att);
                }
            }
        }
        return data;
    }

    /** The panel's files as the client sends them: a fresh copy each time. */
    public List<Map<String, Object>> getAttachmentData() {
        List<Map<String, Object>> out = shown();
        getFiles().forEach(f -> out.add(new LinkedHashMap<>(f)));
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

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public List<UploadListener> getUploadListeners() {
        return uploadListeners;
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

    /** Shows the files in the panel (after those it holds). */
    public void upload(List<Map<String, Object>> attachments) {
        List<Map<String, Object>> files = shown();
        files.addAll(attachments);
        ((AbstractFormDataModel) view.getModel()).getDataEntity().set(key, files);
        attachments.forEach(a -> HostLog.add("attachment shown: " + key + " " + a.get("name")));
    }

    /** Binds the bill's stored files to the client's panel (they are the files it already holds). */
    public void bindData(List<Map<String, Object>> attachments) {
        HostLog.add("attachments bound: " + key + " " + attachments.size());
    }

    public void remove(Map<String, Object> attachment) {
        List<Map<String, Object>> files = shown();
        files.remove(attachment);
        ((AbstractFormDataModel) view.getModel()).getDataEntity().set(key, files);
        HostLog.add("attachment removed: " + key + " " + attachment.get("name"));
    }

    /** A file the user uploads in the client as a JSON object (the console's upload). */
    public void clientUpload(Map<String, Object> file) {
        uploaded.add(file);
    }

    /** A file the user removes in the client (the console's remove, by uid). */
    public void clientRemove(Object uid) {
        uploaded.removeIf(f -> String.valueOf(uid).equals(String.valueOf(f.get("uid"))));
        List<Map<String, Object>> files = shown();
        if (files.removeIf(f -> String.valueOf(uid).equals(String.valueOf(f.get("uid"))))) {
            ((AbstractFormDataModel) view.getModel()).getDataEntity().set(key, files);
        }
    }

    public AttachmentModel getAttachmentModel() {
        return new AttachmentModel();
    }

    /** The stored attachments of the panel's bill. */
    public class AttachmentModel {

        public void remove(IDataModel model, Map<String, Object> attachment) {
            getFiles().removeIf(a -> attachment.get("uid").equals(a.get("uid")));
            for (DynamicObject row : Store.query("bos_attachment", new QFilter("uid", "=", attachment.get("uid")))) {
                Store.delete("bos_attachment", row.getPkValue());
            }
            HostLog.add("attachment deleted: " + key + " " + attachment.get("uid"));
        }
    }
}
