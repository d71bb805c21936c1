// Stand-in of the platform's attachment panel (kd.bos) for running the plugins here: its files are what the client holds under its key (set as a JSON list, bound or shown by a plugin) and what the console's upload gives it (remove takes one out); its upload listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.control.events.UploadListener;
import kd.bos.host.HostLog;

public class AttachmentPanel extends Control {
    private final List<UploadListener> uploadListeners = new ArrayList<>();
    private final List<Map<String, Object>> uploaded = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public List<UploadListener> getUploadListeners() {
        return uploadListeners;
    }

    /** The panel's files as the client sends them: a fresh copy each time. */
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

    private void hold(List<Map<String, Object>> files) {
        ((AbstractFormDataModel) view.getModel()).getDataEntity().set(key, files);
    }

    /** Shows exactly these files in the panel. */
    public void bindData(List<Map<String, Object>> files) {
        hold(new ArrayList<>(files));
        List<Object> names = new ArrayList<>();
        files.forEach(f -> names.add(f.get("name")));
        HostLog.add("attachments: " + key + " " + names);
    }

    /** Shows the files in the panel (after those it holds). */
    public void upload(List<Map<String, Object>> attachments) {
        List<Map<String, Object>> files = shown();
        files.addAll(attachments);
        hold(files);
        attachments.forEach(a -> HostLog.add("attachment shown: " + key + " " + a.get("name")));
    }

    public void remove(Map<String, Object> attachment) {
        List<Map<String, Object>> files = shown();
        files.remove(attachment);
        hold(files);
        HostLog.add("attachment removed: " + key + " " + attachment.get("name"));
    }

    /** The user removes a file by name: the removed file, or null. */
    public Map<String, Object> removeFile(String name) {
        List<Map<String, Object>> files = shown();
        for (Map<String, Object> f : files) {
            if (name.equals(f.get("name"))) {
                files.remove(f);
                hold(files);
                return f;
            }
        }
        return null;
    }

    /** A file the user uploads in the client (the console's upload). */
    public void clientUpload(Map<String, Object> file) {
        uploaded.add(file);
    }

    /** A file the user removes in the client (the console's remove, by uid). */
    public void clientRemove(Object uid) {
        uploaded.removeIf(f -> String.valueOf(uid).equals(String.valueOf(f.get("uid"))));
    }
}
