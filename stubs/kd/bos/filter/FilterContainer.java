// Stand-in for the form platform's list filter container.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.container.Container;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;

public class FilterContainer extends Container {
    private final List<BeforeFilterF7SelectListener> f7Listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    public List<BeforeFilterF7SelectListener> getF7Listeners() {
        return f7Listeners;
    }
}
