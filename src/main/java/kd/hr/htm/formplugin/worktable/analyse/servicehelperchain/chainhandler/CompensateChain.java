/*
 * Counts CoopHandleRepository rows whose activityins.bindbizkey is htm_compensation, grouped by
 * coopstatus, when ANALYSEANGEL contains '3'.
 */
package kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.chainhandler;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.repository.CoopHandleRepository;
import kd.hr.htm.formplugin.worktable.analyse.dto.QueryDto;
import kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.IServiceChain;
import kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.ServiceChainEnter;

/**
 * @Description 经济补偿处理链
 */
public class CompensateChain extends QueryDtoConvertToQueryedData implements IServiceChain {

    /**
     * 链条标识
     * 在ANALYSEANGEL中指定 agent
     */
    private static final char CHAIN_LABEL = '3';

    @Override
    public void handleQuery(QueryDto queryDto, ServiceChainEnter chain) {
        String str = queryDto.getDataModel().getDataEntity().getString("ANALYSEANGEL");
        // This runs only when the label character appears anywhere in the string. For example, "3"
        // or "035" both run it.
        if(str.indexOf(CHAIN_LABEL) != -1){
            // 待查询字段 quitstatus：离职申请的离职状态；状态：流程申请的流程状态
            // 查询离职申请的经济补偿信息
            DynamicObject[] dynamicObjects = CoopHandleRepository.getInstance().query("quitapply.quitstatus,coopstatus,deadline,activityins.bindbizkey",
                    super.getAllQfilter(queryDto,super.getSpecialCoopFilter("coopstatus","htm_compensation")));
            // bindbizkey is selected, but the base class reads only coopstatus,
            // quitapply.quitstatus and deadline from each row. The map must hold keys "0", "1" and
            // "2".
            super.getAnalyseDataDetailByQueryData(dynamicObjects,chain.getQueryedData(),"coopstatus");
        }
    }
}
