// Stand-in of the platform's drawer side (kd.bos.form) for running the plugins here.
package kd.bos.form;

public enum FloatingDirection {
    RightCenter
}
