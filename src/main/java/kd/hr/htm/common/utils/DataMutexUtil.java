/*
 * Releases a platform mutex lock held on a bill for one entity and one operation.
 */
package kd.hr.htm.common.utils;

import kd.bos.form.operate.MutexHelper;

/**
 * 数据互斥锁
 */
public final class DataMutexUtil {
    private DataMutexUtil() {
    }

    /** 释放单据在该实体、该操作上的互斥锁 */
    public static boolean release(String billId, String entityId, String opKey) {
        // The platform call takes the entity first, then the operation, then the bill id.
        return MutexHelper.release(entityId, opKey, billId);
    }
}
