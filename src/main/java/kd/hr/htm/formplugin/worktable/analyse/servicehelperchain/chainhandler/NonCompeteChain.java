/*
 * Counts CoopHandleRepository rows bound to htm_noncompete, grouped by coopstatus, when
 * ANALYSEANGEL contains '2'. It shares the base filter and tallying with the other coop handlers.
 */
package kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.chainhandler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.repository.CoopHandleRepository;
import kd.hr.htm.formplugin.worktable.analyse.dto.QueryDto;
import kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.IServiceChain;
import kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.ServiceChainEnter;

/**
 * @Description 竞业处理链
 */
public class NonCompeteChain extends QueryDtoConvertToQueryedData implements IServiceChain {

    /**
     * 链条标识
     * 在ANALYSEANGEL中指定 agent
     */
    private static final char CHAIN_LABEL = '2';

    @Override
    public void handleQuery(QueryDto queryDto, ServiceChainEnter chain) {
        String str = queryDto.getDataModel().getDataEntity().getString("ANALYSEANGEL");
        if(str.indexOf(CHAIN_LABEL) != -1){
            // The coop filter limits coopstatus to "0", "1" and "2", and the org and dropdown
            // filters are merged into that same filter object.
            DynamicObject[] dynamicObjects = CoopHandleRepository.getInstance().query("quitapply.quitstatus,coopstatus,deadline",
                    super.getAllQfilter(queryDto,super.getSpecialCoopFilter("coopstatus","htm_noncompete")));
            // Rows are tallied under the coopstatus values, so the shared map must hold those
            // three keys.
            getAnalyseDataDetailByQueryData(dynamicObjects,chain.getQueryedData(),"coopstatus");
        }
    }
}
