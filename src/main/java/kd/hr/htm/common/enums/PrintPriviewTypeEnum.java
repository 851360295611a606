/*
 * Codes where a print preview was opened from: the list, the detail or the log.
 */
package kd.hr.htm.common.enums;

/**
 * 打印预览的来源：列表、详情（开具）、历史记录
 */
public enum PrintPriviewTypeEnum {
    LIST("list"),
    DETAIL("detail"),
    LOG("log");

    private final String value;

    PrintPriviewTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
