// Stand-in of the platform (kd.bos) for running the plugins here: the inline style of a shown form.
package kd.bos.form;

import java.io.Serializable;

public class StyleCss implements Serializable {
    private static final long serialVersionUID = 1L;
    private String width;

    public void setWidth(String width) {
        this.width = width;
    }
}
