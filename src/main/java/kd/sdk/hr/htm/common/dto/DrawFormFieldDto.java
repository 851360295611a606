/*
 * Describes one dynamically drawn form field by key, display name and value class; the constructor
 * sets all three and there are no setters.
 */
package kd.sdk.hr.htm.common.dto;

/**
 * 动态绘制的表单字段：标识、名称、值类型
 */
public class DrawFormFieldDto {
    private String key;
    private String name;
    private Class<?> type;

    public DrawFormFieldDto(String key, String name, Class<?> type) {
        this.key = key;
        this.name = name;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public Class<?> getType() {
        return type;
    }
}
