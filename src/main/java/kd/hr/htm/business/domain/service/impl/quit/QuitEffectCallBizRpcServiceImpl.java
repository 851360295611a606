/*
 * Tells the hspm service that a leave bill has taken effect by invoking its quitEffect method
 * through HRMServiceHelper with one parameter map.
 */
package kd.hr.htm.business.domain.service.impl.quit;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.htm.business.domain.service.quit.IQuitEffectCallBizRpcService;

public class QuitEffectCallBizRpcServiceImpl implements IQuitEffectCallBizRpcService {

    @Override
    public void callRpcService(DynamicObject quitApply) {
        // The map carries the bill's primary key, the person id and the contract end date; the
        // call's return value is ignored.
        Map<String, Object> params = new HashMap<>(4);
        params.put("billId", quitApply.getPkValue());
        params.put("personId", quitApply.getLong("person.id"));
        params.put("contractEndDate", quitApply.getDate("contractenddate"));
        HRMServiceHelper.invokeBizService("hr", "hspm", "IHSPMService", "quitEffect", new Object[] {params});
    }
}
