// Stand-in of the platform's form metadata (kd.bos.metadata.form) for running the plugins here: one element per control of the form.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.metadata.AbstractElement;

public class FormMetadata {
    private final List<AbstractElement> items = new ArrayList<>();

    public FormMetadata(Collection<String> keys) {
        keys.forEach(key -> items.add(new AbstractElement(key)));
    }

    public List<AbstractElement> getItems() {
        return items;
    }
}
