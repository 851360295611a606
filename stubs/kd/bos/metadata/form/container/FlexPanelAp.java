// Stand-in for the form platform's flex panel metadata.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {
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

    public void setHeight(String height) {
        props.put("height", height);
    }
}
