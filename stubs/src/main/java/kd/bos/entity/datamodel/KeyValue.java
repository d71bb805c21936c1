// Stand-in of the platform (kd.bos) for running the plugins here: a key with its text, e.g. an export column's field key and caption.
package kd.bos.entity.datamodel;

public class KeyValue {
    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
