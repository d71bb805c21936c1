// Stand-in of the platform's card entry control (kd.bos) for running the plugins here.
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
    public void setChildVisible(boolean visible, int row, String... keys) {
        for (String key : keys) {
            getView().setVisible(visible, key + "[" + row + "]");
        }
    }
}
