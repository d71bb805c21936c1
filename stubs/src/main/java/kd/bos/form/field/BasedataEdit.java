// Stand-in of the platform (kd.bos) for running the plugins here: a basedata field with its F7 listeners.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewListener;

public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();
    private final List<BeforeQuickAddNewListener> quickAddListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    public List<BeforeF7SelectListener> getF7Listeners() {
        return f7Listeners;
    }

    public void addBeforeQuickAddNewListener(BeforeQuickAddNewListener listener) {
        quickAddListeners.add(listener);
    }

    public List<BeforeQuickAddNewListener> getQuickAddListeners() {
        return quickAddListeners;
    }

    /**
     * The body is empty in this stub, so the batch-fill flag is ignored and nothing keeps it,
     * unlike the platform control, which applies the setting to its F7.
     */
    public void setF7BatchFill(boolean batchFill) {
    }
}
