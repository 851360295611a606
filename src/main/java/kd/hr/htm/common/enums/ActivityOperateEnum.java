/*
 * Lists the assignment types written to activity logs, each with its stored code, a localized
 * label and a label style, and indexes them by code for lookups from log rows.
 */
package kd.hr.htm.common.enums;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * 活动操作（活动日志的指派类型）
 */
public enum ActivityOperateEnum {
    TRANSFER("transfer", ResManager.loadKDString("转交", "ActivityOperateEnum_0", "hr-htm-common"), LabelStyleEnum.ORANGE),
    REJECT("reject", ResManager.loadKDString("驳回", "ActivityOperateEnum_1", "hr-htm-common"), LabelStyleEnum.GRAY),
    ASSIGN("assign", ResManager.loadKDString("指派", "ActivityOperateEnum_2", "hr-htm-common"), LabelStyleEnum.ORANGE),
    RECEIVER("receiver", ResManager.loadKDString("接收", "ActivityOperateEnum_3", "hr-htm-common"), LabelStyleEnum.GREEN);

    /** 指派类型 -> 枚举 */
    public static final Map<String, ActivityOperateEnum> OPERATE_CACHE = new HashMap<>();

    static {
        // Indexes each constant by its code; the constants exist before this block runs, so all
        // four are registered, and an unknown or null code gets null from the map.
        for (ActivityOperateEnum operate : values()) {
            OPERATE_CACHE.put(operate.operate, operate);
        }
    }

    /**
     * Code as stored in log rows, e.g. "assign".
     */
    private final String operate;
    private final String value;
    private final LabelStyleEnum style;

    ActivityOperateEnum(String operate, String value, LabelStyleEnum style) {
        this.operate = operate;
        this.value = value;
        this.style = style;
    }

    public String getOperate() {
        return operate;
    }

    public String getValue() {
        return value;
    }

    public LabelStyleEnum getStyle() {
        return style;
    }

    /** 转交或指派 */
    public static boolean isTransfer(String operate) {
        // True for the transfer and assign codes and false for reject, receiver, null or any other
        // text; calling equals on the constant keeps a null argument from throwing.
        return TRANSFER.operate.equals(operate) || ASSIGN.operate.equals(operate);
    }
}
