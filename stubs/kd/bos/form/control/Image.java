// Stand-in for the form platform's image.
package kd.bos.form.control;

public class Image extends Control {
    public void setUrl(String url) {
        state("url", url);
    }
}
