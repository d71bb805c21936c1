// Stand-in of the platform (kd.bos) for running the plugins here.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent event);
}
