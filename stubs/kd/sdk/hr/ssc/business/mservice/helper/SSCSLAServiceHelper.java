// Stand-in for the shared-service centre's time limits: from the ssc_task rows (createtime, deadline);
// the days remaining are whole days from now to the deadline.
package kd.sdk.hr.ssc.business.mservice.helper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;
import standin.Store;

public final class SSCSLAServiceHelper {
    private SSCSLAServiceHelper() {
    }

    public static Map<Long, SLATimeInfoDTO> getSLAInfoByIds(List<Long> taskIds) {
        Map<Long, SLATimeInfoDTO> infos = new HashMap<>();
        for (Long taskId : taskIds) {
            DynamicObject task = Store.row("ssc_task", taskId);
            if (task != null) {
                Date deadline = (Date) task.get("deadline");
                String remaining = deadline == null ? null
                    : String.valueOf(Math.max(0L, (deadline.getTime() - System.currentTimeMillis()) / (24L * 3600L * 1000L)));
                infos.put(taskId, new SLATimeInfoDTO((Date) task.get("createtime"), deadline, remaining));
            }
        }
        return infos;
    }
}
