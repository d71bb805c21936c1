// Stand-in of the platform (kd.bos) for running the plugins here: an entry grid with its selection.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.host.HostLog;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];
    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int[] rows, int focus) {
        this.selectRows = rows;
        HostLog.add("selected: " + key + " rows " + java.util.Arrays.toString(rows));
    }

    public void selectRows(int row) {
        selectRows(new int[]{row}, row);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperLinkListeners() {
        return hyperLinkListeners;
    }
}
