/*
 * Codes yes and no as "1" and "0", e.g. for the page cache flags of the approval page.
 */
package kd.hr.htm.common.enums;

/**
 * 是否
 */
public enum YesNo {
    YES("1"),
    NO("0");

    private final String value;

    YesNo(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
