// Stand-in for the form platform's field editor: mandatory state checked by save and submit.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    public void setMustInput(boolean mustInput) {
        state("mustInput", mustInput);
    }

    public void setCaption(LocaleString caption) {
        state("caption", caption.getLocaleValue());
    }
}
