/*
 * Counts InterviewRepository rows, grouped by interviewstatus, into the shared chain map when
 * ANALYSEANGEL contains '0'. Rows that are not terminated and have a deadline are also checked for
 * the overdue tally.
 */
package kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.chainhandler;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.htm.business.domain.repository.InterviewRepository;
import kd.hr.htm.formplugin.worktable.analyse.dto.QueryDto;
import kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.IServiceChain;
import kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.ServiceChainEnter;

/**
 * @Description 离职面谈处理链
 */
public class InterviewChain extends QueryDtoConvertToQueryedData implements IServiceChain{

    /**
     * 链条标识
     * 在ANALYSEANGEL中指定 agent
     */
    private static final char CHAIN_LABEL = '0';

    public InterviewChain(){
    }

    @Override
    public void handleQuery(QueryDto queryDto,ServiceChainEnter chain) {
        String str = queryDto.getDataModel().getDataEntity().getString("ANALYSEANGEL");
        if(str.indexOf(CHAIN_LABEL) != -1){
            // 查询离职申请的离职面谈信息
            DynamicObject[] dynamicObjects = InterviewRepository.getInstance().query("quitapply.quitstatus,interviewstatus,deadline",
                    getAllQfilter(queryDto,getSpecialFilter()));
            // The status field name passed here must match the one selected in the query, or every
            // row would be looked up under a null key.
            super.getAnalyseDataDetailByQueryData(dynamicObjects,chain.getQueryedData(),"interviewstatus");
        }
    }

    @Override
    protected QFilter getSpecialFilter() {
        // Unlike CertifyChain, there is no deadline condition here. Rows with an empty deadline
        // are still counted by status but never reach the overdue tally.
        return new QFilter("interviewstatus","in", Arrays.asList("0,1,2".split(",")));
    }
}
