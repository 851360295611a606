/*
 * Gives the colour triple that the status enums attach to their labels: text, background and
 * border.
 */
package kd.hr.htm.common.enums;

/**
 * 标签样式：文字色、背景色、边框色
 */
public enum LabelStyleEnum {
    /**
     * Each constant passes its colours in constructor order: text, background, then border.
     */
    ORANGE("#FF991C", "#FFF5E8", "#FFCC8A"),
    GREEN("#1BA854", "#E8F6EE", "#8DD4A9"),
    GRAY("#666666", "#F2F2F2", "#CCCCCC"),
    ESTIMATE("#999999", "#F5F5F5", "#D9D9D9");

    private final String color;
    private final String bgColor;
    private final String borderColor;

    LabelStyleEnum(String color, String bgColor, String borderColor) {
        this.color = color;
        this.bgColor = bgColor;
        this.borderColor = borderColor;
    }

    public String getColor() {
        return color;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getBorderColor() {
        return borderColor;
    }
}
