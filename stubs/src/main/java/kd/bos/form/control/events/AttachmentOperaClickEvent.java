// Stand-in of the platform (kd.bos) for running the plugins here: a click on an attachment's extra button.
package kd.bos.form.control.events;

import java.util.EventObject;

public class AttachmentOperaClickEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String operaKey;
    private final transient Object attachmentInfo;

    public AttachmentOperaClickEvent(Object source, String operaKey, Object attachmentInfo) {
        super(source);
        this.operaKey = operaKey;
        this.attachmentInfo = attachmentInfo;
    }

    public String getOperaKey() {
        return operaKey;
    }

    public Object getAttachmentInfo() {
        return attachmentInfo;
    }
}
