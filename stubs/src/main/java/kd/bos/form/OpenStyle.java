// Stand-in of the platform (kd.bos) for running the plugins here: how a form is shown.
package kd.bos.form;

import java.io.Serializable;

public class OpenStyle implements Serializable {
    private static final long serialVersionUID = 1L;
    private ShowType showType = ShowType.MainNewTabPage;
    private String targetKey;
    private StyleCss inlineStyleCss;
    private FloatingDirection floatingDirection;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    /**
     * This stub drops the flag, where the platform's open style keeps it.
     */
    public void setPlaceholder(boolean placeholder) {
    }

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }

    public void setFloatingDirection(FloatingDirection floatingDirection) {
        this.floatingDirection = floatingDirection;
    }

    @Override
    public String toString() {
        return showType + (inlineStyleCss == null ? "" : " " + inlineStyleCss) + (floatingDirection == null ? "" : " " + floatingDirection);
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
