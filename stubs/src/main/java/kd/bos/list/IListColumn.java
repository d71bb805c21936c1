// Stand-in of the platform (kd.bos) for running the plugins here: a list column.
package kd.bos.list;

public interface IListColumn extends IListColumnConfig {
    void setFixed(boolean fixed);

    void setHyperlink(boolean hyperlink);
    void setVisible(int visible);
}
