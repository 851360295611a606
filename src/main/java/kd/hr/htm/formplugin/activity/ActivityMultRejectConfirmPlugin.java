/*
 * Reuses the transfer confirmation dialog, switching its follow-up page to the reject operation.
 */
package kd.hr.htm.formplugin.activity;

import kd.hr.htm.common.enums.ActivityOperateEnum;

public class ActivityMultRejectConfirmPlugin extends ActivityMultTransferConfirmPlugin {
    @Override
    protected String getOperate() {
        return ActivityOperateEnum.REJECT.getOperate();
    }
}
