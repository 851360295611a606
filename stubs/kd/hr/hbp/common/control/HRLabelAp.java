// Stand-in for the HR platform's label metadata builder.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.control.LabelAp;

public class HRLabelAp {
    private HRLabelAp() {
    }

    public static class Builder {
        private final LabelAp label = new LabelAp();

        public Builder(String key) {
            label.setKey(key);
        }

        public Builder setForeColor(String color) {
            label.setForeColor(color);
            return this;
        }

        public Builder setName(String name) {
            label.setName(new kd.bos.dataentity.entity.LocaleString(name));
            return this;
        }

        public Builder setFontSize(int size) {
            label.setFontSize(size);
            return this;
        }

        public Builder setMarginTop(String marginTop) {
            label.setMarginTop(marginTop);
            return this;
        }

        public Builder setMarginLeft(String marginLeft) {
            label.setMarginLeft(marginLeft);
            return this;
        }

        public Builder setShrink(int shrink) {
            label.setShrink(shrink);
            return this;
        }

        public Builder setGrow(int grow) {
            label.setGrow(grow);
            return this;
        }

        public LabelAp build() {
            return label;
        }
    }
}
