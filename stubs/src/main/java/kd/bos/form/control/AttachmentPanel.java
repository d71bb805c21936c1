// Stand-in of the platform (kd.bos) for running the plugins here: an attachment panel with its upload listeners and the files the client holds in it (the console's upload and remove).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {
    private final List<UploadListener> uploadListeners = new ArrayList<>();
    private final List<Map<String, Object>> files = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public List<UploadListener> getUploadListeners() {
        return uploadListeners;
    }

    /** The files uploaded to the panel (removed ones left out), as the client sends them. */
    public List<Map<String, Object>> getAttachmentData() {
        List<Map<String, Object>> out = new ArrayList<>();
        files.forEach(f -> out.add(new LinkedHashMap<>(f)));
        return out;
    }

    public void clientUpload(Map<String, Object> file) {
        files.add(file);
    }

    public void clientRemove(Object uid) {
        files.removeIf(f -> String.valueOf(uid).equals(String.valueOf(f.get("uid"))));
    }
}
