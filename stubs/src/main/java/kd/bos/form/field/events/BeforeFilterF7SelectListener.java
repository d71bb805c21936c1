// Stand-in of the platform's filter-grid F7 listener (kd.bos.form.field.events) for running the plugins here.
package kd.bos.form.field.events;

public interface BeforeFilterF7SelectListener {
    void beforeF7Select(BeforeFilterF7SelectEvent evt);
}
