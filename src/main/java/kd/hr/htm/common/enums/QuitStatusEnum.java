/*
 * Lists quit states by stored code, pending "0", resigned "1" and terminated "2", each with a
 * localized label and a label style, and indexes them by code.
 */
package kd.hr.htm.common.enums;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * 离职状态
 */
public enum QuitStatusEnum {
    PENDING("0", ResManager.loadKDString("待离职", "QuitStatusEnum_0", "hr-htm-common"), LabelStyleEnum.ORANGE),
    RESIGNED("1", ResManager.loadKDString("已离职", "QuitStatusEnum_1", "hr-htm-common"), LabelStyleEnum.GREEN),
    TERMINATED("2", ResManager.loadKDString("已终止", "QuitStatusEnum_2", "hr-htm-common"), LabelStyleEnum.GRAY);

    /** 状态值 -> 枚举 */
    public static final Map<String, QuitStatusEnum> STATUS_CACHE = new HashMap<>();

    static {
        // Registers every constant by code; the approval page header reads this map and shows no
        // text for an unknown code.
        for (QuitStatusEnum status : values()) {
            STATUS_CACHE.put(status.status, status);
        }
    }

    /**
     * Stored code, e.g. "1" for resigned.
     */
    private final String status;
    private final String value;
    private final LabelStyleEnum style;

    QuitStatusEnum(String status, String value, LabelStyleEnum style) {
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
