/*
 * Gives the overall state of one kind of quit activity, unfinished or finished, with a localized
 * label, a text colour and icon font classes.
 */
package kd.hr.htm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 一类离职活动的总体状态：有未完成的、全部完成
 */
public enum TotalActivityStatusEnum {
    UNFINISHED(ResManager.loadKDString("未完成", "TotalActivityStatusEnum_0", "hr-htm-common"), "#FF991C",
        "kdfont kdfont-jinxingzhong"),
    FINISHED(ResManager.loadKDString("已完成", "TotalActivityStatusEnum_1", "hr-htm-common"), "#1BA854",
        "kdfont kdfont-wancheng");

    private final String value;
    private final String color;
    /**
     * Space-separated CSS classes for the icon font, e.g. "kdfont kdfont-wancheng" for finished.
     */
    private final String font;

    TotalActivityStatusEnum(String value, String color, String font) {
        this.value = value;
        this.color = color;
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public String getColor() {
        return color;
    }

    public String getFont() {
        return font;
    }
}
