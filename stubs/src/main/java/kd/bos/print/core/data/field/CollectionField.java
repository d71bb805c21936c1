// Stand-in of the print engine's fields (kd.bos.print) for running the plugins here: the rows of an entry table.
package kd.bos.print.core.data.field;

import java.util.List;

import kd.bos.print.core.data.DataRowSet;

public class CollectionField extends Field {
    private List<DataRowSet> value;

    public CollectionField(List<DataRowSet> value) {
        this.value = value;
    }

    @Override
    public List<DataRowSet> getValue() {
        return value;
    }

    public void setValue(List<DataRowSet> value) {
        this.value = value;
    }
}
