// Stand-in of the platform (kd.bos) for running the plugins here: a multi-language text field; the model holds its value as OrmLocaleValue.
package kd.bos.form.field;

public class MuliLangTextEdit extends FieldEdit {
}
