// Stand-in for the shared-service centre's time limits of a task.
package kd.sdk.hr.ssc.common.dto;

import java.util.Date;

public class SLATimeInfoDTO {
    private final Date createTime;
    private final Date latestdFinishTime;
    private final String remainingDays;

    public SLATimeInfoDTO(Date createTime, Date latestdFinishTime, String remainingDays) {
        this.createTime = createTime;
        this.latestdFinishTime = latestdFinishTime;
        this.remainingDays = remainingDays;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public Date getLatestdFinishTime() {
        return latestdFinishTime;
    }

    public String getRemainingDays() {
        return remainingDays;
    }
}
