// Stand-in of the platform (kd.bos) for running the plugins here: a combo field.
package kd.bos.form.field;

public class ComboEdit extends FieldEdit {
}
