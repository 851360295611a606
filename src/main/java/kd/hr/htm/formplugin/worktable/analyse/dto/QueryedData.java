/*
 * Holds one status code with its current and previous-period counters, which start at zero and are
 * read by the chart and the labels.
 */
package kd.hr.htm.formplugin.worktable.analyse.dto;

public class QueryedData {
    /** 状态 **/
    String status;
    /** 数量 **/
    int count = 0;
    /** 上期数量 **/
    int lastCount = 0;


    public QueryedData(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public int getCount() {
        return count;
    }

    /**
     * Despite the name, each call adds one to count rather than setting it, so counting takes one
     * call per record.
     */
    public void setCount() {
        this.count++;
    }

    public int getLastCount() {
        return lastCount;
    }

    public void setLastCount() {
        this.lastCount++;
    }
}
