/*
 * Carries one quit activity node for display: its name, its status, its time as text and a list of
 * handler maps.
 */
package kd.hr.htm.common.bean.dto;

import java.util.List;
import java.util.Map;

/**
 * 离职活动节点：名称、状态、时间和处理人（id、name、number）
 */
public class ActivityBean {
    private String name;
    private String status;
    private String time;
    /**
     * Each map describes one handler with string keys; the setter keeps the list it is given
     * rather than a copy.
     */
    private List<Map<String, String>> handler;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<Map<String, String>> getHandler() {
        return handler;
    }

    public void setHandler(List<Map<String, String>> handler) {
        this.handler = handler;
    }
}
