// Stand-in of the platform (kd.bos) for running the plugins here: what every form plugin is.
package kd.bos.form.plugin;

public interface IFormPlugin {
}
