/*
 * Declares the switch for the letter handling. getInstance returns a new SystemConfigServiceImpl
 * per call.
 */
package kd.hr.htm.business.domain.service.sihc;

import kd.hr.htm.business.domain.service.impl.sihc.SystemConfigServiceImpl;

/**
 * 离职系统配置
 */
public interface ISystemConfigService {

    static ISystemConfigService getInstance() {
        return new SystemConfigServiceImpl();
    }

    /** 是否启用驻外人员（调档函、行政介绍信）办理（开发参数 htm_enablesihc，默认否） */
    Boolean enableSihc();
}
