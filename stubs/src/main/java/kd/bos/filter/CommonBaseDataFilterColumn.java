// Stand-in of the platform (kd.bos) for running the plugins here: a basedata filter field with its choices.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public class CommonBaseDataFilterColumn extends FilterColumn {
    private List<ComboItem> comboItems = new ArrayList<>();

    private boolean multi;

    public CommonBaseDataFilterColumn() {
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    public CommonBaseDataFilterColumn(String fieldName) {
        super(fieldName);
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

}
