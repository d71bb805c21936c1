// Stand-in of the platform's search box (kd.bos) for running the plugins here: the console's search command fires its enter listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.host.HostLog;

public class Search extends Control {
    private final List<SearchEnterListener> enterListeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        enterListeners.add(listener);
    }

    public List<SearchEnterListener> getEnterListeners() {
        return enterListeners;
    }

    public void setSearchKey(String text) {
        HostLog.add("search text: " + key + " = " + text);
    }
}
