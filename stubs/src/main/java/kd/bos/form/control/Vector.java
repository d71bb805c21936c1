// Stand-in of the platform's vector icon control (kd.bos.form.control) for running the plugins here.
package kd.bos.form.control;

public class Vector extends Control {
}
