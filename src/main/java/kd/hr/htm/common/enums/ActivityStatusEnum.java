/*
 * Lists activity states by stored code "0", "1" and "2", each with a localized label and a label
 * style, and indexes them by code.
 */
package kd.hr.htm.common.enums;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * 活动状态
 */
public enum ActivityStatusEnum {
    PENDING("0", ResManager.loadKDString("待处理", "ActivityStatusEnum_0", "hr-htm-common"), LabelStyleEnum.ORANGE),
    FINISHED("1", ResManager.loadKDString("已完成", "ActivityStatusEnum_1", "hr-htm-common"), LabelStyleEnum.GREEN),
    TERMINATED("2", ResManager.loadKDString("已终止", "ActivityStatusEnum_2", "hr-htm-common"), LabelStyleEnum.GRAY);

    /** 状态值 -> 枚举 */
    public static final Map<String, ActivityStatusEnum> STATUS_CACHE = new HashMap<>();

    static {
        // Runs after all three constants exist, so every code is registered; a code outside 0 to 2
        // gets null on lookup.
        for (ActivityStatusEnum status : values()) {
            STATUS_CACHE.put(status.status, status);
        }
    }

    /**
     * Stored code as kept in data, e.g. "1" for finished.
     */
    private final String status;
    private final String value;
    private final LabelStyleEnum style;

    ActivityStatusEnum(String status, String value, LabelStyleEnum style) {
        this.status = status;
        this.value = value;
        this.style = style;
    }

    public String getStatus() {
        return status;
    }

    public String getValue() {
        return value;
    }

    public LabelStyleEnum getStyle() {
        return style;
    }
}
