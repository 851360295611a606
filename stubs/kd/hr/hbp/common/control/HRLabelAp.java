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

        public LabelAp build() {
            return label;
        }
    }
}
