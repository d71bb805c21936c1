// Stand-in of the platform's rich-text editor (kd.bos) for running the plugins here: holds its text (the console's set command types it).
package kd.bos.form.control;

import kd.bos.host.HostLog;

public class RichTextEditor extends Control {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        HostLog.add("rich text: " + key + " = " + text);
    }
}
