/*
 * Adds the check nodes for file transfer letters and administrative introduction letters, using
 * the same node builder as the base check.
 */
package kd.hr.htm.business.domain.service.impl.handle;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.htm.business.domain.service.handle.IQuitHandleCheckSihcService;
import kd.hr.htm.business.domain.service.sihc.ISystemConfigService;
import kd.hr.htm.common.enums.ActivityTypeEnum;

public class QuitHandleCheckSihcServiceImpl implements IQuitHandleCheckSihcService {

    @Override
    public List<ActivityNode> getActivityList(Long quitApplyId) {
        // Returns null, not an empty list, when the system config switch is off, so callers must
        // handle null.
        if (!ISystemConfigService.getInstance().enableSihc()) {
            return null;
        }
        List<ActivityNode> nodes = new ArrayList<>();
        QuitHandleCheckServiceImpl.addNode(nodes, ActivityTypeEnum.FILETRANSLETTER.getType(), ResManager.loadKDString("调档函",
            "QuitHandleCheckSihcServiceImpl_0", "hr-htm-business"), ActivityTypeEnum.FILETRANSLETTER.getEntity(),
            ActivityTypeEnum.FILETRANSLETTER.getStatusNumber(), quitApplyId, false);
        // This type is named by literals instead of an enum entry, and only effective letters are
        // read.
        QuitHandleCheckServiceImpl.addNode(nodes, "admintroletter", ResManager.loadKDString("行政介绍信",
            "QuitHandleCheckSihcServiceImpl_1", "hr-htm-business"), "htm_admintroletter", "admintrostatus", quitApplyId, true);
        return nodes;
    }
}
