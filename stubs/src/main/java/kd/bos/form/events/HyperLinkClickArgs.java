// Stand-in of the platform (kd.bos) for running the plugins here: a list hyperlink click a plugin may take over.
package kd.bos.form.events;

import kd.bos.host.CancelEvent;

public class HyperLinkClickArgs extends CancelEvent {
    private static final long serialVersionUID = 1L;
    private final HyperLinkClickEvent hyperLinkClickEvent;

    public HyperLinkClickArgs(HyperLinkClickEvent event) {
        super(event.getSource());
        this.hyperLinkClickEvent = event;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }

    public String getFieldName() {
        return hyperLinkClickEvent.getFieldName();
    }
}
