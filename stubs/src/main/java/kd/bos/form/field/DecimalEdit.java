// Stand-in of the platform (kd.bos) for running the plugins here: a field control the registry types DecimalEdit.
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {
}
