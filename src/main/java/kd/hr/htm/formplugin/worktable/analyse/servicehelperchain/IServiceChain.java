/*
 * Declares one step of the handler chain. The step receives the query and the ServiceChainEnter
 * that is running it.
 */
package kd.hr.htm.formplugin.worktable.analyse.servicehelperchain;

import kd.hr.htm.formplugin.worktable.analyse.dto.QueryDto;

/**
 * @Description 责任链接口
 */
public interface IServiceChain {

    void handleQuery(QueryDto queryDto, ServiceChainEnter chain);

}
