// Stand-in of the print engine's events (kd.bos.print) for running the plugins here: the rows loaded for a print, one per record.
package kd.bos.print.core.plugin.event;

import java.util.List;

import kd.bos.print.core.data.DataRowSet;

public class AfterLoadDataEvent {
    private final List<DataRowSet> dataRowSets;

    public AfterLoadDataEvent(List<DataRowSet> dataRowSets) {
        this.dataRowSets = dataRowSets;
    }

    public List<DataRowSet> getDataRowSets() {
        return dataRowSets;
    }
}
