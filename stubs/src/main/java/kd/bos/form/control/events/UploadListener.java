// Stand-in of the platform's upload listener (kd.bos.form.control.events) for running the plugins here.
package kd.bos.form.control.events;

public interface UploadListener {
}
