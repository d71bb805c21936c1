// Stand-in of the platform (kd.bos) for running the plugins here.
package kd.bos.form;

public enum MessageBoxOptions {
    None, OK, OKCancel, YesNo, YesNoCancel
}
