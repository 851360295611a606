/*
 * Codes the three quit application types and maps a stored code to its localized description.
 */
package kd.hr.htm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 离职申请类型
 */
public enum QuitApplyTypeEnum {
    EMP("emp", ResManager.loadKDString("员工离职申请", "QuitApplyTypeEnum_0", "hr-htm-common")),
    APPLY("apply", ResManager.loadKDString("代离职申请", "QuitApplyTypeEnum_1", "hr-htm-common")),
    QUICK("quick", ResManager.loadKDString("办理离职", "QuitApplyTypeEnum_2", "hr-htm-common"));

    /**
     * getName returns this code, e.g. "emp", whereas the enum's built-in name() returns "EMP".
     */
    private final String name;
    private final String description;

    QuitApplyTypeEnum(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /** 类型值对应的描述，未知类型为 null */
    public static String getDescription(String name) {
        for (QuitApplyTypeEnum type : values()) {
            // Linear scan over the three constants; equals on the stored code lets a null argument
            // fall through to a null result.
            if (type.name.equals(name)) {
                return type.description;
            }
        }
        return null;
    }
}
