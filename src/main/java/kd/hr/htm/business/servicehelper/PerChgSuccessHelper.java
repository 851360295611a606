/*
 * Tells the hpfs person-change service that a quit bill's change took effect, passing the bill id
 * and its business action id in one map.
 */
package kd.hr.htm.business.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 人员变动成功处理
 */
public final class PerChgSuccessHelper {
    private PerChgSuccessHelper() {
    }

    /** 离职单据的人员变动置为生效成功 */
    public static void handleSuccess(DynamicObject bill) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("billId", bill.getPkValue());
        params.put("actionId", bill.getLong("affaction.id"));
        // The map is the only element of the argument array handed to the remote method.
        HRMServiceHelper.invokeBizService("hr", "hpfs", "IHPFSPersonChgService", "handleSuccess", new Object[] {params});
    }
}
