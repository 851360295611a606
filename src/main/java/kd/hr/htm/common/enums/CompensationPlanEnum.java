/*
 * Codes the economic compensation plan: one-off "1", instalments "2", other "3".
 */
package kd.hr.htm.common.enums;

/**
 * 经济补偿方案
 */
public enum CompensationPlanEnum {
    ONCE("1"),
    INSTALMENT("2"),
    OTHER("3");

    private final String plan;

    CompensationPlanEnum(String plan) {
        this.plan = plan;
    }

    public String getPlan() {
        return plan;
    }
}
