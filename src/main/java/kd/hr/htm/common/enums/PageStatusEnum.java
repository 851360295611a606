/*
 * Codes, as text, how a self-service quit application page opens: new, view or barred.
 */
package kd.hr.htm.common.enums;

/**
 * 员工自助申请打开页面的状态：新增、查看、禁止进入
 */
public enum PageStatusEnum {
    NEW("new"),
    VIEW("view"),
    PROHIBIT("prohibit");

    private final String value;

    PageStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
