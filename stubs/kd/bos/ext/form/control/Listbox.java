// Stand-in for the form platform's list box: a click on an item tells its listeners.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ListboxItem;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ListboxClickListener;
import kd.bos.form.control.events.ListboxEvent;

public class Listbox extends Control {
    public void addItems(List<ListboxItem> items) {
        state("items", items.toString());
    }

    public void addListboxClickListener(ListboxClickListener listener) {
        addListener(listener);
    }

    public void activeItem(String itemId) {
        state("activeItem", itemId);
    }

    /** A click on that item, as a tap on it does. */
    public void listboxClick(String itemId) {
        ListboxEvent event = new ListboxEvent(this, itemId);
        for (Object listener : new ArrayList<>(getListeners())) {
            if (listener instanceof ListboxClickListener) {
                ((ListboxClickListener) listener).listboxClick(event);
            }
        }
    }
}
