// Stand-in for the HR platform's JSON helpers.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public final class HRJSONUtils {
    private HRJSONUtils() {
    }

    /** A custom parameter (number, text or row) as a long id; null when it holds nothing. */
    public static Long getLongValOfCustomParam(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || String.valueOf(value).trim().isEmpty() ? null : Long.valueOf(String.valueOf(value).trim());
    }
}
