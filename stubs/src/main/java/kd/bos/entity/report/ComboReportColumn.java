// Stand-in of the platform's combo report column (kd.bos.entity.report) for running the plugins here.
package kd.bos.entity.report;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.ValueMapItem;

public class ComboReportColumn extends ReportColumn {
    private int comboShowStyle;
    private List<ValueMapItem> comboItems;

    public void setComboShowStyle(int comboShowStyle) {
        this.comboShowStyle = comboShowStyle;
    }

    public void setComboItems(List<ValueMapItem> comboItems) {
        this.comboItems = comboItems;
    }

    /**
     * Appends the combo items as value=name pairs, and adds the show style only when it is
     * non-zero.
     */
    @Override
    public String describe() {
        return super.describe() + ", items " + comboItems.stream()
                .map(i -> i.getValue() + "=" + i.getName().getLocaleValue()).collect(Collectors.joining(" "))
                + (comboShowStyle == 0 ? "" : ", show style " + comboShowStyle);
    }
}
