// Stand-in of the platform (kd.bos) for running the plugins here: where a drawer floats.
package kd.bos.form;

public enum FloatingDirection {
    RightCenter
}
