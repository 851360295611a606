// Stand-in for the platform's distributed lock: locks held by key in this process.
package kd.bos.dlock;

import java.util.HashSet;
import java.util.Set;

import standin.Platform;

public final class DLock {
    private static final Set<String> HELD = new HashSet<>();
    private final String key;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    /** Takes the lock when nobody holds it; does not wait. */
    public boolean tryLock() {
        synchronized (HELD) {
            return HELD.add(key);
        }
    }

    public static void forceUnlock(String key) {
        synchronized (HELD) {
            if (HELD.remove(key)) {
                Platform.say("lock " + key + " released");
            }
        }
    }

    /** Held by a sync running elsewhere (for a scenario). */
    public static void hold(String key) {
        synchronized (HELD) {
            HELD.add(key);
        }
    }

    public static boolean isHeld(String key) {
        synchronized (HELD) {
            return HELD.contains(key);
        }
    }

    public static void reset() {
        synchronized (HELD) {
            HELD.clear();
        }
    }
}
