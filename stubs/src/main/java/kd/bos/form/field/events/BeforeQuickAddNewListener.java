// Stand-in of the platform's quick-add listener (kd.bos.form.field.events) for running the plugins here.
package kd.bos.form.field.events;

public interface BeforeQuickAddNewListener {
    void beforeQuickAddNew(BeforeQuickAddNewEvent evt);
}
