// Stand-in for the form platform's flex panel metadata.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {
    private final List<ControlAp> items = new ArrayList<>();

    public List<ControlAp> getItems() {
        return items;
    }

    /** The panel's settings with those of its items. */
    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        if (!items.isEmpty()) {
            List<Object> children = new ArrayList<>();
            items.forEach(item -> children.add(item.createControl()));
            control.put("items", children);
        }
        return control;
    }

    public void setId(String id) {
        props.put("id", id);
    }

    public void setName(kd.bos.dataentity.entity.LocaleString name) {
        props.put("name", name.getLocaleValue());
    }

    public void setMarginTop(String marginTop) {
        props.put("marginTop", marginTop);
    }

    public void setDirection(String direction) {
        props.put("direction", direction);
    }

    public void setWrap(boolean wrap) {
        props.put("wrap", wrap);
    }

    public void setJustifyContent(String justifyContent) {
        props.put("justifyContent", justifyContent);
    }

    public void setAlignItems(String alignItems) {
        props.put("alignItems", alignItems);
    }

    public void setAlignContent(String alignContent) {
        props.put("alignContent", alignContent);
    }

    /** side is Left, Right, Top or Bottom. */
    public void setPadding(String side, String padding) {
        props.put("padding" + side, padding);
    }

    public void setOverflow(String overflow) {
        props.put("overflow", overflow);
    }

    public void setRadius(String radius) {
        props.put("radius", radius);
    }
}
