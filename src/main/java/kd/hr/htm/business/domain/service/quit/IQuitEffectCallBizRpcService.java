/*
 * Declares the notice sent when a leave bill takes effect. getInstance returns a new
 * QuitEffectCallBizRpcServiceImpl per call.
 */
package kd.hr.htm.business.domain.service.quit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.impl.quit.QuitEffectCallBizRpcServiceImpl;

/**
 * 离职生效后通知业务方
 */
public interface IQuitEffectCallBizRpcService {

    static IQuitEffectCallBizRpcService getInstance() {
        return new QuitEffectCallBizRpcServiceImpl();
    }

    /** 通知人事档案该离职单据已生效 */
    void callRpcService(DynamicObject quitApply);
}
