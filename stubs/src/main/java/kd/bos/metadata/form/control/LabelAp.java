// Stand-in of the platform's label metadata (kd.bos) for running the plugins here: a label drawn at run time, with its text and width.
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class LabelAp {
    private String id;
    private String key;
    private LocaleString name;
    private LocaleString width;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    /** The control's metadata as the client gets it. */
    public Map<String, Object> createControl() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", "Label");
        map.put("key", key);
        map.put("text", name == null ? null : name.getLocaleValue());
        if (width != null) {
            map.put("width", width.getLocaleValue());
        }
        return map;
    }
}
