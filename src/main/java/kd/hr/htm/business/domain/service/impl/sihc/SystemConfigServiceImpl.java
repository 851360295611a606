/*
 * Reads the htm_enablesihc development parameter and returns true only when it equals the yes
 * value; when the parameter is missing, the default is the no value, which gives false.
 */
package kd.hr.htm.business.domain.service.impl.sihc;

import kd.hr.htm.business.application.IDevParamConfigExternalService;
import kd.hr.htm.business.domain.service.sihc.ISystemConfigService;
import kd.hr.htm.common.enums.YesNo;

public class SystemConfigServiceImpl implements ISystemConfigService {

    @Override
    public Boolean enableSihc() {
        return YesNo.YES.getValue().equals(IDevParamConfigExternalService.getInstance().getValueByKey("htm_enablesihc",
            YesNo.NO.getValue()));
    }
}
