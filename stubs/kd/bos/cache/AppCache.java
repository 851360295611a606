// Stand-in for the platform's shared cache: values by key with an optional time limit.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class AppCache {
    private static final Map<String, Object[]> VALUES = new HashMap<>();

    private AppCache() {
    }

    public static void put(String key, String value) {
        VALUES.put(key, new Object[] {value, Long.MAX_VALUE});
    }

    public static void put(String key, String value, long time, TimeUnit unit) {
        VALUES.put(key, new Object[] {value, System.currentTimeMillis() + unit.toMillis(time)});
    }

    /** The value, or null when there is none or its time is up. */
    public static String get(String key) {
        Object[] entry = VALUES.get(key);
        if (entry == null || (Long) entry[1] < System.currentTimeMillis()) {
            VALUES.remove(key);
            return null;
        }
        return (String) entry[0];
    }

    /** How long the value still lives, in milliseconds (Long.MAX_VALUE: no limit; 0: none). */
    public static long ttl(String key) {
        Object[] entry = VALUES.get(key);
        return entry == null ? 0L : (Long) entry[1] == Long.MAX_VALUE ? Long.MAX_VALUE : (Long) entry[1] - System.currentTimeMillis();
    }

    public static void remove(String key) {
        VALUES.remove(key);
    }

    public static void clear() {
        VALUES.clear();
    }
}
