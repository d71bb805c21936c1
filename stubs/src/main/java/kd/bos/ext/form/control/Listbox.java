// Stand-in of the platform (kd.bos) for running the plugins here: a list box; its items and the active one are logged, a click reaches its listeners.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ListboxItem;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;
import kd.bos.host.HostLog;

public class Listbox extends Control {
    private final List<ListboxClickListener> listeners = new ArrayList<>();

    public void addListboxClickListener(ListboxClickListener listener) {
        listeners.add(listener);
    }

    public void addItems(List<ListboxItem> items) {
        List<String> names = new ArrayList<>();
        items.forEach(i -> names.add(i.getId() + "=" + i.getName()));
        HostLog.add("listbox items: " + key + " " + names);
    }

    public void activeItem(String itemId) {
        HostLog.add("listbox active: " + key + " " + itemId);
    }

    public void listboxClick(String itemId) {
        for (ListboxClickListener listener : new ArrayList<>(listeners)) {
            listener.listboxClick(new ListboxEvent(this, itemId));
        }
    }
}
