// Stand-in of the platform (kd.bos) for running the plugins here: an entry grid with its selection.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.host.HostLog;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();

    public kd.bos.entity.datamodel.IDataModel getModel() {
        return view.getModel();
    }

    public EntryData getEntryData() {
        return new EntryData(view.getModel().getEntryEntity(key).toArray(new DynamicObject[0]));
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperListeners() {
        return hyperListeners;
    }
    private final List<PackageDataListener> packageDataListeners = new ArrayList<>();

    public int[] getSelectRows() {
        return selectRows;
    }

    /** Selecting rows moves the entry's current row to the focus and fires the row click, as the client does; no focus (-1) only clears the selection. */
    public void selectRows(int[] rows, int focus) {
        this.selectRows = rows;
        HostLog.add("selected: " + key + " rows " + java.util.Arrays.toString(rows));
        if (focus < 0) {
            return;
        }
        view.getModel().setEntryCurrentRowIndex(key, focus);
        for (RowClickEventListener listener : new ArrayList<>(rowClickListeners)) {
            listener.entryRowClick(new RowClickEvent(this, focus));
        }
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    /**
     * setCustomProperties, setMustInput and hideOperateItems only write a HostLog line in this
     * stub, while the platform's grid applies them on the client; nothing here changes what the
     * model, getSelectRows or isLink report.
     */
    public void setCustomProperties(String entryKey, int row, Map<String, Object> properties) {
        HostLog.add("row style: " + entryKey + "[" + row + "] " + properties);
    }

    public void selectRows(int row) {
        selectRows(new int[]{row}, row);
    }

    public void addPackageDataListener(PackageDataListener listener) {
        packageDataListeners.add(listener);
        HostLog.add("package data listener: " + key);
    }

    /** Whether FIELD of ROW is shown as a link: the grid's package-data listeners may take the link away. */
    public boolean isLink(String field, int row) {
        PackageDataEvent event = new PackageDataEvent(this, view.getModel().getEntryEntity(key).get(row), row, null);
        packageDataListeners.forEach(l -> l.packageData(event));
        return !event.getNoLinkKey().contains(field);
    }

    public void setMustInput(String fieldKey, boolean mustInput) {
        HostLog.add("must input: " + key + "." + fieldKey + " = " + mustInput);
    }

    public void hideOperateItems(String operationColumnKey, int row, List<String> items) {
        HostLog.add("hidden: " + key + "[" + row + "]." + operationColumnKey + " " + items);
    }
}
