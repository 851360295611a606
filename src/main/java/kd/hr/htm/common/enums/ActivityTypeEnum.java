package kd.hr.htm.common.enums;

/**
 * 离职活动类型：类型值、活动实体、状态字段
 */
public enum ActivityTypeEnum {
    COOP("coop", "htm_coophandle", "coopstatus"),
    INTERVIEW("interview", "htm_interviewmanage", "interviewstatus"),
    FILETRANSLETTER("filetransletter", "htm_filetransletterbase", "filetranstatus"),
    CERTIFY("certify", "htm_certifymange", "certissuestatus");

    private final String type;
    private final String entity;
    private final String statusNumber;

    ActivityTypeEnum(String type, String entity, String statusNumber) {
        this.type = type;
        this.entity = entity;
        this.statusNumber = statusNumber;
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

    /** 类型值对应的枚举，未知类型为 null */
    public static ActivityTypeEnum of(String type) {
        for (ActivityTypeEnum value : values()) {
            if (value.type.equals(type)) {
                return value;
            }
        }
        return null;
    }

    /** 类型值对应的状态字段，未知类型为 null */
    public static String getStatusNumber(String type) {
        ActivityTypeEnum value = of(type);
        return value == null ? null : value.statusNumber;
    }
}
