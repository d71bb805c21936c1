// Stand-in of the platform's integer field control (kd.bos) for running the plugins here: a field of this type holds an Integer.
package kd.bos.form.field;

public class IntegerEdit extends FieldEdit {
}
