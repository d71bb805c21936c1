// Stand-in of the platform (kd.bos) for running the plugins here: a date field (control DateEdit in forms.json); the model keeps its value as a Date.
package kd.bos.form.field;

public class DateEdit extends FieldEdit {
}
