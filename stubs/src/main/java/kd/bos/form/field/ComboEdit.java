// Stand-in of the platform's combo field (kd.bos) for running the plugins here.
package kd.bos.form.field;

public class ComboEdit extends FieldEdit {
}
