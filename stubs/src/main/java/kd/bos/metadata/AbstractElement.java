// Stand-in of the platform's metadata element (kd.bos.metadata) for running the plugins here: a form's element with its key; none is inherited here.
package kd.bos.metadata;

public class AbstractElement {
    private final String key;

    public AbstractElement(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public boolean isInherit() {
        return false;
    }
}
