// Stand-in of the platform (kd.bos) for running the plugins here: a date-time field.
package kd.bos.form.field;

public class DateTimeEdit extends FieldEdit {
}
