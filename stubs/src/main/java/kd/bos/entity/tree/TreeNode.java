// Stand-in of the platform (kd.bos) for running the plugins here: a node of a list's tree.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private final String id;
    private final String text;
    private final String longNumber;
    private final List<TreeNode> children = new ArrayList<>();

    public TreeNode(String id, String text, String longNumber) {
        this.id = id;
        this.text = text;
        this.longNumber = longNumber;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    /** This node or the descendant with the id; null when there is none. */
    public TreeNode getTreeNode(String nodeId) {
        if (id.equals(nodeId)) {
            return this;
        }
        for (TreeNode child : children) {
            TreeNode found = child.getTreeNode(nodeId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
