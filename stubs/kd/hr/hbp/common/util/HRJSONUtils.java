// Stand-in for the HR platform's JSON helpers.
package kd.hr.hbp.common.util;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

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
        return value == null || value instanceof JSONNull || String.valueOf(value).trim().isEmpty() ? null : Long.valueOf(String.valueOf(value).trim());
    }

    /** A JSON object, bean or map as a map of texts (json-lib reads it). */
    public static Map<String, String> convertJSONObjectToMap(Object value) {
        Map<String, String> map = new LinkedHashMap<>();
        if (value != null) {
            JSONObject json = JSONObject.fromObject(value);
            for (Object key : json.keySet()) {
                Object item = json.get(key);
                map.put(String.valueOf(key), item == null ? null : String.valueOf(item));
            }
        }
        return map;
    }

    /** A JSON array text as a list of that element type. */
    public static <T> List<T> cast(String json, Class<?> collectionType, Class<T> elementType) throws IOException {
        try {
            return JSON.parseArray(json, elementType);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }
}
