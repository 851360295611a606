// Stand-in for the form platform's data locks: a bill opened for edit holds its "modify" lock.
package kd.bos.form.operate;

import java.util.LinkedHashSet;
import java.util.Set;

import standin.Platform;

public final class MutexHelper {
    private static final Set<String> LOCKS = new LinkedHashSet<>();

    private MutexHelper() {
    }

    public static void require(String entity, String operationKey, String pkId) {
        LOCKS.add(entity + "/" + operationKey + "/" + pkId);
    }

    public static boolean release(String entity, String operationKey, String pkId) {
        boolean held = LOCKS.remove(entity + "/" + operationKey + "/" + pkId);
        if (held) {
            Platform.say("lock " + operationKey + " of " + entity + " " + pkId + " released");
        }
        return held;
    }

    /** Releases the edit lock that the view holds on its bill. */
    public static void release(kd.bos.form.IFormView view) {
        release(view.getEntityId(), "modify", String.valueOf(view.getModel().getDataEntity().getPkValue()));
    }

    public static void reset() {
        LOCKS.clear();
    }
}
