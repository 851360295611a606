/*
 * Codes the two submit operation keys of a quit application: plain submit, and submit with
 * immediate effect.
 */
package kd.hr.htm.common.enums;

/**
 * 离职申请提交方式：提交、提交并生效
 */
public enum QuitApplySubmitTypeEnum {
    SUBMIT("submit"),
    SUBMIT_EFFECT("submiteffect");

    private final String operate;

    QuitApplySubmitTypeEnum(String operate) {
        this.operate = operate;
    }

    public String getOperate() {
        return operate;
    }
}
