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

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
