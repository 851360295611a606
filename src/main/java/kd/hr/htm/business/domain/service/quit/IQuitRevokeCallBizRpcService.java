/*
 * Declares the notice sent when leave bills are revoked. getInstance returns a new
 * QuitRevokeCallBizRpcServiceImpl per call.
 */
package kd.hr.htm.business.domain.service.quit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.impl.quit.QuitRevokeCallBizRpcServiceImpl;

/**
 * 离职撤回后通知业务方
 */
public interface IQuitRevokeCallBizRpcService {

    static IQuitRevokeCallBizRpcService getInstance() {
        return new QuitRevokeCallBizRpcServiceImpl();
    }

    /** 通知人事档案撤回这些离职单据 */
    void callRpcService(DynamicObject[] quitApplies);
}
