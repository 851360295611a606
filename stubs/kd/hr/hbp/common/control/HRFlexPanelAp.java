// Stand-in for the HR platform's flex panel metadata builder.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.container.FlexPanelAp;

public class HRFlexPanelAp {
    private HRFlexPanelAp() {
    }

    public static class Builder {
        private final FlexPanelAp panel = new FlexPanelAp();

        public Builder(String key) {
            panel.setKey(key);
        }

        public Builder setDirection(String direction) {
            panel.setDirection(direction);
            return this;
        }

        public Builder setWrap(boolean wrap) {
            panel.setWrap(wrap);
            return this;
        }

        public Builder setJustifyContent(String justifyContent) {
            panel.setJustifyContent(justifyContent);
            return this;
        }

        public Builder setAlignItems(String alignItems) {
            panel.setAlignItems(alignItems);
            return this;
        }

        public Builder setHeight(String height) {
            panel.setHeight(new kd.bos.dataentity.entity.LocaleString(height));
            return this;
        }

        public Builder setGrow(int grow) {
            panel.setGrow(grow);
            return this;
        }

        public Builder setShrink(int shrink) {
            panel.setShrink(shrink);
            return this;
        }

        public Builder setClickable(boolean clickable) {
            panel.setClickable(clickable);
            return this;
        }

        public Builder setMarginTop(String marginTop) {
            panel.setMarginTop(marginTop);
            return this;
        }

        public Builder setAlignContent(String alignContent) {
            panel.setAlignContent(alignContent);
            return this;
        }

        public Builder setPaddingLeft(String padding) {
            panel.setPadding("Left", padding);
            return this;
        }

        public Builder setPaddingRight(String padding) {
            panel.setPadding("Right", padding);
            return this;
        }

        public Builder setPaddingBottom(String padding) {
            panel.setPadding("Bottom", padding);
            return this;
        }

        public Builder setOverflow(String overflow) {
            panel.setOverflow(overflow);
            return this;
        }

        public FlexPanelAp build() {
            return panel;
        }
    }
}
