/*
 * Declares a lookup of one developer parameter by key with a fallback value; getInstance builds a
 * new DevParamConfigExternalServiceImpl on every call.
 */
package kd.hr.htm.business.application;

import kd.hr.htm.business.application.impl.DevParamConfigExternalServiceImpl;

/**
 * 开发参数配置
 */
public interface IDevParamConfigExternalService {

    static IDevParamConfigExternalService getInstance() {
        return new DevParamConfigExternalServiceImpl();
    }

    /**
     * 参数值
     *
     * @param key          参数标识
     * @param defaultValue 未配置时的值
     */
    String getValueByKey(String key, String defaultValue);
}
