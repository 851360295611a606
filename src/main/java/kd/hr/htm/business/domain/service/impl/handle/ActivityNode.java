/*
 * Value holder for one node of the quit handling check. addNode builds it, and the check services
 * return it. Its fields are all final and are set once in the constructor.
 */
package kd.hr.htm.business.domain.service.impl.handle;

import java.util.List;
import java.util.Map;

import kd.hr.htm.common.enums.TotalActivityStatusEnum;

/**
 * 离职办理检查的一个节点：一类离职活动
 */
public class ActivityNode {
    private final String number;
    private final String name;
    /**
     * UNFINISHED when addNode counted any pending activity, otherwise FINISHED.
     */
    private final TotalActivityStatusEnum status;
    /**
     * The number of activity records found for the node. pendingCount is how many of them had a
     * blank or pending status, so it never exceeds this total.
     */
    private final Integer totalCount;
    private final Integer pendingCount;
    /** 活动：name、number、status */
    private final List<Map<String, Object>> activityList;

    public ActivityNode(String number, String name, TotalActivityStatusEnum status, Integer totalCount, Integer pendingCount,
        List<Map<String, Object>> activityList) {
        this.number = number;
        this.name = name;
        this.status = status;
        this.totalCount = totalCount;
        this.pendingCount = pendingCount;
        this.activityList = activityList;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public TotalActivityStatusEnum getStatus() {
        return status;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public Integer getPendingCount() {
        return pendingCount;
    }

    public List<Map<String, Object>> getActivityList() {
        return activityList;
    }
}
