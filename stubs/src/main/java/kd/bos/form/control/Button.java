// Stand-in of the platform (kd.bos) for running the plugins here.
package kd.bos.form.control;

public class Button extends Control {
}
