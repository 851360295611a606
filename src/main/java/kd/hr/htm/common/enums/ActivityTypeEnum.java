/*
 * Ties each quit activity type code to the entity that stores its records, the field holding its
 * status and its management list page. Lookups go through a code-keyed map built at class load,
 * and getStatusNumber adds a path prefix for certification, whose status is read from the quit
 * application.
 */
package kd.hr.htm.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * 离职活动类型：类型值、活动实体、状态字段
 */
public enum ActivityTypeEnum {
    COOP("1", "htm_coophandle", "coopstatus", "htm_coopmanage"),
    INTERVIEW("2", "htm_interviewmanage", "interviewstatus", "htm_interviewmanage"),
    FILETRANSLETTER("3", "htm_filetransletterbase", "filetranstatus", "htm_filetranslettermanage"),
    CERTIFY("4", "htm_certifymange", "certissuestatus", "htm_certifymange");

    /** 类型值 -> 枚举（工作台页签标识以类型值结尾） */
    public static final Map<String, ActivityTypeEnum> TYPE_CACHE = new HashMap<>();

    static {
        // Registers all four codes once at class load; later lookups only read the map.
        for (ActivityTypeEnum value : values()) {
            TYPE_CACHE.put(value.type, value);
        }
    }

    private final String type;
    private final String entity;
    /**
     * Field name inside the activity entity; use the static getStatusNumber when certification
     * must get its quit application prefix.
     */
    private final String statusNumber;
    private final String page;

    ActivityTypeEnum(String type, String entity, String statusNumber, String page) {
        this.type = type;
        this.entity = entity;
        this.statusNumber = statusNumber;
        this.page = page;
    }

    public String getType() {
        return type;
    }

    public String getEntity() {
        return entity;
    }

    public String getStatusNumber() {
        return statusNumber;
    }

    /** 该类型的管理列表 */
    public String getPage() {
        return page;
    }

    /** 类型值对应的枚举，未知类型为 null */
    public static ActivityTypeEnum of(String type) {
        // E.g. "2" gives INTERVIEW and "9" gives null.
        return TYPE_CACHE.get(type);
    }

    /** 类型值对应的待办状态字段，证明开具取离职申请上的开具状态；未知类型为 null */
    public static String getStatusNumber(String type) {
        ActivityTypeEnum value = of(type);
        if (value == null) {
            return null;
        }
        // E.g. "4" gives "quitapply.certissuestatus" and "1" gives "coopstatus".
        return value == CERTIFY ? "quitapply." + value.statusNumber : value.statusNumber;
    }
}
