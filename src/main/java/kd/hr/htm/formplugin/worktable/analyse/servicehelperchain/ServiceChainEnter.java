/*
 * Runs a list of IServiceChain handlers in order, giving each one the same query and this object,
 * so that handlers can write into the shared status-keyed QueryedData map. Both collections are
 * exposed live through the getters, so they are filled from outside before handleQuery is called.
 */
package kd.hr.htm.formplugin.worktable.analyse.servicehelperchain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kd.hr.htm.formplugin.worktable.analyse.dto.QueryDto;
import kd.hr.htm.formplugin.worktable.analyse.dto.QueryedData;

/**
 * @Description 责任链入口
 */
public class ServiceChainEnter {

    /**
     * 各业务类数据
     */
    private HashMap<String , QueryedData> queryedData = new HashMap<>();

    /**
     * 承载handle的集合
     */
    private List<IServiceChain> handlers = new ArrayList<>();

    /**
     * 简单优化
     * 通过这个索引判断是否已读过handler
     */
    private int chainImplsLength = 0;

    public HashMap<String, QueryedData> getQueryedData() {
        return this.queryedData;
    }

    public List<IServiceChain> getHandlers() {
        return this.handlers;
    }

    /**
     * 责任链链表循环入口
     */
    public void handleQuery(QueryDto queryDto){
        // The position is a field that is never reset, so a second call runs only handlers
        // appended since the last run. The size is re-read on every pass, so a handler added
        // during the loop also runs.
        while(chainImplsLength < handlers.size()){
            IServiceChain serviceHelperChainHandler = handlers.get(chainImplsLength);
            serviceHelperChainHandler.handleQuery(queryDto,this);
            chainImplsLength++;
        }
    }

}
