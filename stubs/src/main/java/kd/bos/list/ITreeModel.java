// Stand-in of the platform (kd.bos) for running the plugins here: a tree list's nodes.
package kd.bos.list;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {
    TreeNode getRoot();
}
