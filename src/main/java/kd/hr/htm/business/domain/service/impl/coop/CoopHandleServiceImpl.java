/*
 * Collaboration task handling, with all behaviour inherited from ActivityTaskServiceImpl and
 * configured for the COOP activity type.
 */
package kd.hr.htm.business.domain.service.impl.coop;

import kd.hr.htm.business.domain.service.coop.ICoopHandleService;
import kd.hr.htm.business.domain.service.impl.activity.ActivityTaskServiceImpl;
import kd.hr.htm.common.enums.ActivityTypeEnum;

public class CoopHandleServiceImpl extends ActivityTaskServiceImpl implements ICoopHandleService {

    public CoopHandleServiceImpl() {
        super(ActivityTypeEnum.COOP);
    }
}
