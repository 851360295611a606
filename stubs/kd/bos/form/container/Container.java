// Stand-in for the form platform's container (panel) control.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {
    public void setCollapse(boolean collapse) {
        state("collapse", collapse);
    }
}
