// Stand-in for the form platform's field set panel metadata: its items become field editors at run time.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.container.Container;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.form.ControlAp;

public class FieldsetPanelAp extends ControlAp {
    private final List<ControlAp> items = new ArrayList<>();

    public List<ControlAp> getItems() {
        return items;
    }

    /** The runtime panel: a field editor for each item. */
    public Container buildRuntimeControl() {
        Container panel = new Container();
        panel.setKey(getKey());
        for (ControlAp item : items) {
            FieldEdit edit = new FieldEdit();
            edit.setKey(item.getKey());
            panel.getItems().add(edit);
        }
        return panel;
    }
}
