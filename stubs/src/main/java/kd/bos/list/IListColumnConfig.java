// Stand-in of the platform (kd.bos) for running the plugins here: a list column's field key.
package kd.bos.list;

public interface IListColumnConfig {
    String getListFieldKey();
}
