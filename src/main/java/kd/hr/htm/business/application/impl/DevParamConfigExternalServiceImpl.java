/*
 * Reads one developer parameter from the htm_devparamconfig entity by matching key. It falls back
 * to the caller's default when no row matches.
 */
package kd.hr.htm.business.application.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.application.IDevParamConfigExternalService;

public class DevParamConfigExternalServiceImpl implements IDevParamConfigExternalService {

    @Override
    public String getValueByKey(String key, String defaultValue) {
        DynamicObject param = new HRBaseServiceHelper("htm_devparamconfig").queryOne("key,value",
            new QFilter[] {new QFilter("key", "=", key)});
        String value = param == null ? null : param.getString("value");
        // An empty stored value also gives the default, not only a missing row.
        return HRStringUtils.isEmpty(value) ? defaultValue : value;
    }
}
