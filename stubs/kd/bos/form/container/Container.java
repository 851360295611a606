// Stand-in for the form platform's container (panel) control.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final java.util.List<Control> items = new java.util.ArrayList<>();

    public java.util.List<Control> getItems() {
        return items;
    }

    public void setCollapse(boolean collapse) {
        state("collapse", collapse);
    }
}
