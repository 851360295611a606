/*
 * Counts CertifyRepository rows, grouped by quitapply.certissuestatus, into the shared chain map.
 * It acts only when the ANALYSEANGEL string contains '5', and overdue rows are tallied by the base
 * class.
 */
package kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.chainhandler;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.htm.business.domain.repository.CertifyRepository;
import kd.hr.htm.common.enums.YesNo;
import kd.hr.htm.formplugin.worktable.analyse.dto.QueryDto;
import kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.IServiceChain;
import kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.ServiceChainEnter;

/**
 * @Description 离职证明处理链
 */
public class CertifyChain extends QueryDtoConvertToQueryedData implements IServiceChain {

    /**
     * 链条标识
     * 在ANALYSEANGEL中指定 agent
     */
    private static final char CHAIN_LABEL = '5';

    @Override
    public void handleQuery(QueryDto queryDto,ServiceChainEnter chain) {
        String str = queryDto.getDataModel().getDataEntity().getString("ANALYSEANGEL");
        // ANALYSEANGEL is treated as a set of label characters. For example, "25" runs this
        // handler and NonCompeteChain but no other handler.
        if(str.indexOf(CHAIN_LABEL) != -1){
            // 查询离职证明的开具状态、离职申请的离职状态和截止日期
            DynamicObject[] dynamicObjects = CertifyRepository.getInstance().query("quitapply.certissuestatus,quitapply.quitstatus,deadline",
                    getAllQfilter(queryDto, getSpecialFilter()));
            // Each row is tallied under its certissuestatus value, so the shared map needs entries
            // for "0", "1" and "2", the only values this filter lets through.
            super.getAnalyseDataDetailByQueryData(dynamicObjects,chain.getQueryedData(),"quitapply.certissuestatus");
        }
    }

    /**
     * Requiring a deadline and iseffective equal to YesNo.YES means every counted row has a
     * deadline to test for overdue. Issue status is limited to the three strings produced by the
     * split.
     */
    @Override
    public QFilter getSpecialFilter() {
        // 截止日期不为空且有效
        QFilter filter = QFilter.isNotNull("deadline").and(new QFilter("iseffective","=", YesNo.YES.getValue()));
        // 开具状态：0、1、2
        filter.and(new QFilter("quitapply.certissuestatus","in",Arrays.asList("0,1,2".split(","))));
        return filter;
    }
}
