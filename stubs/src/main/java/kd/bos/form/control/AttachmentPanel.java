// Stand-in of the platform's attachment panel (kd.bos) for running the plugins here: its files are what the client holds under its key (the console sets them as a JSON list).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class AttachmentPanel extends Control {
    public List<Map<String, Object>> getAttachmentData() {
        List<Map<String, Object>> out = new ArrayList<>();
        Object value = view.getModel().getValue(key);
        if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) {
                out.add(new LinkedHashMap<>(o instanceof DynamicObject ? ((DynamicObject) o).values() : (Map<String, Object>) o));
            }
        }
        return out;
    }
}
