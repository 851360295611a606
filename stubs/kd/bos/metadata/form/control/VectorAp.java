// Stand-in for the form platform's vector icon metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class VectorAp extends ControlAp {
    public void setfontClass(String fontClass) {
        props.put("fontClass", fontClass);
    }

    public void setNeedHoverClass(boolean needHoverClass) {
        props.put("needHoverClass", needHoverClass);
    }

}
