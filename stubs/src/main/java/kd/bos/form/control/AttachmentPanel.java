// Stand-in of the platform (kd.bos) for running the plugins here: an attachment panel with the files it shows.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadListener;
import kd.bos.host.HostLog;

public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> data = new ArrayList<>();
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public List<UploadListener> getUploadListeners() {
        return uploadListeners;
    }

    /** The panel's files as the client sends them: a fresh copy each time. */
    public List<Map<String, Object>> getAttachmentData() {
        List<Map<String, Object>> copy = new ArrayList<>();
        data.forEach(f -> copy.add(new LinkedHashMap<>(f)));
        return copy;
    }

    /** The user removes a file by name: the removed file, or null. */
    public Map<String, Object> removeFile(String name) {
        for (Map<String, Object> f : data) {
            if (name.equals(f.get("name"))) {
                data.remove(f);
                return f;
            }
        }
        return null;
    }

    public void bindData(List<Map<String, Object>> files) {
        data.clear();
        data.addAll(files);
        HostLog.add("attachments: " + key + " " + names());
    }

    public void upload(List<Map<String, Object>> files) {
        data.addAll(files);
        HostLog.add("attachments: " + key + " " + names());
    }

    private List<Object> names() {
        List<Object> names = new ArrayList<>();
        data.forEach(f -> names.add(f.get("name")));
        return names;
    }
}
