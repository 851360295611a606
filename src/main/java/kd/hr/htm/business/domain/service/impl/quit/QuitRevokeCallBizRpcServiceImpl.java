/*
 * Tells the hspm service that leave bills were revoked, with one quitRevoke call for each bill.
 */
package kd.hr.htm.business.domain.service.impl.quit;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.htm.business.domain.service.quit.IQuitRevokeCallBizRpcService;

public class QuitRevokeCallBizRpcServiceImpl implements IQuitRevokeCallBizRpcService {

    @Override
    public void callRpcService(DynamicObject[] quitApplies) {
        // Calls go out one at a time in array order, and an empty array makes no call. Each map
        // carries bill key, person id and employee id, and return values are ignored.
        for (DynamicObject bill : quitApplies) {
            Map<String, Object> params = new HashMap<>(4);
            params.put("billId", bill.getPkValue());
            params.put("personId", bill.getLong("person.id"));
            params.put("employeeId", bill.getLong("employee.id"));
            HRMServiceHelper.invokeBizService("hr", "hspm", "IHSPMService", "quitRevoke", new Object[] {params});
        }
    }
}
