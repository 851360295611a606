/*
 * Codes the personnel change check result as "pass" or "warning".
 */
package kd.hr.htm.common.enums;

/**
 * 人员变动校验结果：通过，或该人员还有其他在途变动（警告）
 */
public enum PerChgStatusEnum {
    PASS("pass"),
    WARNING("warning");

    private final String status;

    PerChgStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
