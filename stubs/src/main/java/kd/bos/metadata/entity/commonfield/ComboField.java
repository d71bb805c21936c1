// Stand-in of the platform's combo field metadata (kd.bos.metadata.entity.commonfield) for running the plugins here.
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.EntityItem;

public class ComboField extends EntityItem<Object> {
    private final List<ComboItem> items = new ArrayList<>();

    public List<ComboItem> getItems() {
        return items;
    }
}
