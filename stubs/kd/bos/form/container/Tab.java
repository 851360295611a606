// Stand-in for the form platform's tab control: selecting a page tells its listeners.
package kd.bos.form.container;

import java.util.ArrayList;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {
    public void addTabSelectListener(TabSelectListener listener) {
        addListener(listener);
    }

    /** Shows that tab page, as a tap on it does. */
    public void activeTab(String pageKey) {
        state("activeTab", pageKey);
        TabSelectEvent event = new TabSelectEvent(this, pageKey);
        for (Object listener : new ArrayList<>(getListeners())) {
            if (listener instanceof TabSelectListener) {
                ((TabSelectListener) listener).tabSelected(event);
            }
        }
    }
}
