// Stand-in for the form platform's HTML control.
package kd.bos.form.control;

public class Html extends Control {
    public void setConent(String content) {
        state("content", content);
    }
}
