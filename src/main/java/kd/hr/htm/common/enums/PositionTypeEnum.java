/*
 * Codes the assignment kind as "1" position, "2" standard position and "3" job.
 */
package kd.hr.htm.common.enums;

/**
 * 任职类型：岗位、标准岗位、职位（值为任职类型的编码）
 */
public enum PositionTypeEnum {
    POS("1"),
    STD_POS("2"),
    JOB("3");

    private final String value;

    PositionTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
