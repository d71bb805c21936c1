// Stand-in of the platform (kd.bos) for running the plugins here: a key with its text, e.g. an export column's field key and caption, or an import template's column with its formats and position.
package kd.bos.entity.datamodel;

public class KeyValue {
    public String key;
    public String value;
    public Object[] formats = new Object[0];
    public int index;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public KeyValue(String key, String value, Object[] formats, int index) {
        this(key, value);
        this.formats = formats;
        this.index = index;
    }
}
