// Stand-in of the platform (kd.bos) for running the plugins here: the tree beside a tree list.
package kd.bos.list;

public interface ITreeListView {
    ITreeModel getTreeModel();
}
