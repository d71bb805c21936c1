// Stand-in of the platform's tree control (kd.bos) for running the plugins here: the node the console focused.
package kd.bos.form.control;

import java.util.Map;

import kd.bos.host.HostLog;

public class TreeView extends Control {
    private final TreeState treeState = new TreeState();

    public TreeState getTreeState() {
        return treeState;
    }

    public void focusNode(Map<String, Object> node) {
        treeState.focusNode = node;
        HostLog.add("focus: " + key + " " + node.get("id") + "(" + node.get("text") + ")");
    }

    public static class TreeState {
        private Map<String, Object> focusNode;

        public Map<String, Object> getFocusNode() {
            return focusNode;
        }

        public String getFocusNodeId() {
            return focusNode == null ? null : String.valueOf(focusNode.get("id"));
        }
    }
}
