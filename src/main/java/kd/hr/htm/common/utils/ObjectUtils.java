/*
 * Emptiness checks and a lenient long conversion for loosely typed form and data values.
 */
package kd.hr.htm.common.utils;

import java.util.Collection;

/**
 * 对象判空
 */
public final class ObjectUtils {
    private ObjectUtils() {
    }

    /** null、空串、空集合、空 Map、空数组为空 */
    public static boolean isEmpty(Object value) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(value);
    }

    /** null 或只有空白的文本 */
    public static boolean isBlank(Object value) {
        // Any object is blank when its text form trims to nothing, not only strings.
        return value == null || String.valueOf(value).trim().isEmpty();
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** 数字、数字文本或数据对象的 long 值，空为 null */
    public static Long getLongValOfObject(Object value) {
        if (value instanceof kd.bos.dataentity.entity.DynamicObject) {
            value = ((kd.bos.dataentity.entity.DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            // Decimals are truncated, e.g. 3.9 gives 3.
            return ((Number) value).longValue();
        }
        // Text is trimmed and then parsed, so " 42 " gives 42, while non-integer text such as
        // "3.5" makes Long.valueOf throw NumberFormatException.
        return isEmpty(value) ? null : Long.valueOf(String.valueOf(value).trim());
    }
}
