// Stand-in for the form platform's hyperlink listener of a list control.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent event);
}
