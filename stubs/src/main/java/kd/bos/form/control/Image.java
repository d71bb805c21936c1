// Stand-in of the platform's image control (kd.bos) for running the plugins here: its URL and upload listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.UploadListener;
import kd.bos.host.HostLog;

public class Image extends Control {
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public void setUrl(String url) {
        HostLog.add("image: " + key + " = " + url);
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    public List<UploadListener> getUploadListeners() {
        return uploadListeners;
    }
}
