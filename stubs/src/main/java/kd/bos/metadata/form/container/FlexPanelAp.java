// Stand-in of the platform's flex panel metadata (kd.bos) for running the plugins here: a panel drawn at run time holding labels and panels.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.control.LabelAp;

public class FlexPanelAp {
    private String key;
    private String direction;
    private boolean wrap = true;
    private String alignItems;
    private final List<Object> items = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setAlignItems(String alignItems) {
        this.alignItems = alignItems;
    }

    /** Labels and panels, in drawing order. */
    public List<Object> getItems() {
        return items;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", "FlexPanel");
        map.put("key", key);
        if (direction != null) {
            map.put("direction", direction);
            map.put("wrap", wrap);
            map.put("alignItems", alignItems);
        }
        List<Map<String, Object>> children = new ArrayList<>();
        for (Object item : items) {
            children.add(item instanceof LabelAp ? ((LabelAp) item).createControl() : ((FlexPanelAp) item).createControl());
        }
        map.put("items", children);
        return map;
    }
}
