// Stand-in of the platform's anchor item (kd.bos) for running the plugins here.
package kd.bos.entity;

import java.util.List;

public class AnchorItems {
    private final String target;
    private String caption;
    private final List<AnchorItems> children;

    public AnchorItems(String target, String caption, List<AnchorItems> children) {
        this.target = target;
        this.caption = caption;
        this.children = children;
    }

    public String getTarget() {
        return target;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public String toString() {
        return target + "=" + caption + (children == null ? "" : children.toString());
    }
}
