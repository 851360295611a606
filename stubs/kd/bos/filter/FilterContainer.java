// Stand-in for the form platform's list filter container.
package kd.bos.filter;

import kd.bos.form.container.Container;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;

public class FilterContainer extends Container {
    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        addListener(listener);
    }
}
