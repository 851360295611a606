/*
 * Codes the outcome of validating a multi-row selection as text, with one code for each outcome.
 */
package kd.hr.htm.common.enums;

/**
 * 多选校验结果：全部通过、全部因同一原因不通过、部分不通过
 */
public enum MultSelectValidateResultEnum {
    SUCCESS("success"),
    ALLSAMEFAIL("allsamefail"),
    PARTFAIL("partfail");

    private final String result;

    MultSelectValidateResultEnum(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
