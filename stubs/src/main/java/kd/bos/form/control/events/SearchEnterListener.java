// Stand-in of the platform (kd.bos) for running the plugins here.
package kd.bos.form.control.events;

public interface SearchEnterListener {
    void search(SearchEnterEvent event);
}
