// Stand-in of the platform's entity metadata item (kd.bos.metadata.entity) for running the plugins here: a field by its key (a text field when no subclass).
package kd.bos.metadata.entity;

public class EntityItem<T> {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
