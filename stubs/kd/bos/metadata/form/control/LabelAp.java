// Stand-in for the form platform's label metadata.
package kd.bos.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {
    public void setName(LocaleString name) {
        props.put("text", name.getLocaleValue());
    }

    public void setFontWeight(String fontWeight) {
        props.put("fontWeight", fontWeight);
    }

    public void setMarginTop(String marginTop) {
        props.put("marginTop", marginTop);
    }

    public void setMarginLeft(String marginLeft) {
        props.put("marginLeft", marginLeft);
    }

    public void setLineHeight(String lineHeight) {
        props.put("lineHeight", lineHeight);
    }
}
