// Stand-in for the form platform's control: its state is kept and shown by the view.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.mvc.form.FormView;

public class Control {
    private String key;
    private IFormView view;
    private final List<Object> listeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        addListener(listener);
    }

    protected void addListener(Object listener) {
        listeners.add(listener);
    }

    /** The listeners registered on this control, for the view to call. */
    public List<Object> getListeners() {
        return listeners;
    }

    /** Records a state of this control on its view (shown after each scenario line). */
    protected void state(String name, Object value) {
        ((FormView) view).state(key, name, value);
    }

    protected Object stateOf(String name) {
        return ((FormView) view).stateOf(key, name);
    }
}
