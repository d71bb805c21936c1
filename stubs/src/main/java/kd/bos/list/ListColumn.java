// Stand-in of the platform (kd.bos) for running the plugins here: a list column; fixing it is logged.
package kd.bos.list;

import kd.bos.host.HostLog;

public class ListColumn implements IListColumn {
    private final String listFieldKey;

    public ListColumn(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    @Override
    public String getListFieldKey() {
        return listFieldKey;
    }

    @Override
    public void setHyperlink(boolean hyperlink) {
        HostLog.add((hyperlink ? "column linked: " : "column unlinked: ") + listFieldKey);
    }

    @Override
    public void setFixed(boolean fixed) {
        HostLog.add((fixed ? "column fixed: " : "column unfixed: ") + listFieldKey);
    }

    /** 0 hides the column, any other value shows it. */
    @Override
    public void setVisible(int visible) {
        HostLog.add((visible == 0 ? "column hidden: " : "column shown: ") + listFieldKey);
    }
}
