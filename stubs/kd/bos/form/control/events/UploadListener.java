// Stand-in for the form platform's upload listener (no upload events are played).
package kd.bos.form.control.events;

public interface UploadListener {
}
