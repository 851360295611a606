/*
 * Shared helpers for the chain handlers. A handler passes its own restriction to getAllQfilter and
 * queries a repository. It then hands the rows, together with the name of its status field, to
 * getAnalyseDataDetailByQueryData. That method counts each row under its status in the chain map
 * and separately counts overdue rows.
 */
package kd.hr.htm.formplugin.worktable.analyse.servicehelperchain.chainhandler;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.htm.business.domain.service.worktable.IWorkTableServiceHelper;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.QuitStatusEnum;
import kd.hr.htm.formplugin.worktable.analyse.dto.QueryDto;
import kd.hr.htm.formplugin.worktable.analyse.dto.QueryedData;

/**
 * @Description 处理链公共基类
 */
public class QueryDtoConvertToQueryedData {

    private static final Log LOGGER = LogFactory.getLog(QueryDtoConvertToQueryedData.class);

    /**
     * 工作台的默认过滤条件
     * 组织过滤条件 + 下拉框过滤条件
     * @return
     */
    protected QFilter[] getAllQfilter(QueryDto queryDto,QFilter filter){
        // filter must be non-null. The base getSpecialFilter returns null, so callers pass an
        // override or the coop filter. The result is one combined filter in a single-element
        // array.
        AbstractFormPlugin plugin = queryDto.getPlugin();
        // 包含特殊过滤条件和默认过滤条件
        filter.and(queryDto.getQfilter());
        // The org filter names quitapply.baffiliateadminorg and quitapply.org, so every queried
        // entity needs a quitapply reference that carries those fields.
        QFilter orgFilter =
                IWorkTableServiceHelper.getInstance().getOrgFilter(plugin.getView(),"quitapply.baffiliateadminorg","quitapply.org");
        filter.and(orgFilter);
        return new QFilter[]{filter};
    }

    /**
     * DynamicObject处理后放到Map中
     * @param dynamicObjects
     * @param analyseDataDetails
     * @param status
     */
    protected void getAnalyseDataDetailByQueryData(DynamicObject[] dynamicObjects,HashMap<String, QueryedData> analyseDataDetails,String status) {
        // The row count is logged under the concrete handler's class name, for example
        // "CertifyChain count is 3".
        LOGGER.info(MessageFormat.format("{0} count is {1}",this.getClass().getSimpleName(),dynamicObjects.length));
        for (DynamicObject dy : dynamicObjects) {
            // 流程申请状态
            String activityStatus = dy.getString(status);
            String quitStatus = dy.getString("quitapply.quitstatus");
            // The map must already hold a QueryedData for every status string the query can
            // return, because a missing key gives null here.
            QueryedData queryedData = analyseDataDetails.get(activityStatus);
            // setCount is called once for each row, before and independently of the overdue check.
            queryedData.setCount();
            setLastJudge(dy,activityStatus,quitStatus,queryedData);
        }
    }

    /**
     * 满足:未被终止，流程待处理，dateDiff(当前时间, deadline) < 0
     * 或者:未被终止，流程结束，dateDiff(当前时间, deadline) >= 0 的情况下计入"逾期"
     * @param quitStatus
     * @param queryedData
     */
    private void setLastJudge(DynamicObject dy,String activityStatus,String quitStatus,QueryedData queryedData) {
        // A row counts as overdue only when its quit status is not TERMINATED and its deadline is
        // set. In addition, either the activity is PENDING with dateDiff(now, deadline) < 0, or it
        // is FINISHED with dateDiff >= 0. Each branch requires a different activity status.
        if(!QuitStatusEnum.TERMINATED.getStatus().equals(quitStatus)){
            Date deadLine = dy.getDate("deadline");
            if(deadLine != null ){
                if(ActivityStatusEnum.PENDING.getStatus().equals(activityStatus) &&
                        HRDateTimeUtils.dateDiff(new Date(),deadLine) < 0){
                    queryedData.setLastCount();
                }
            }
            if(deadLine != null ){
                if(ActivityStatusEnum.FINISHED.getStatus().equals(activityStatus) &&
                        HRDateTimeUtils.dateDiff(new Date(),deadLine) >= 0){
                    queryedData.setLastCount();
                }
            }
        }
    }


    /**
     * Returns null by default. InterviewChain and CertifyChain override it, and the coop handlers
     * use getSpecialCoopFilter instead.
     */
    protected QFilter getSpecialFilter() {
        return null;
    }

    /**
     * For example, status "coopstatus" with type "htm_settlement" gives bindbizkey =
     * htm_settlement and coopstatus in ("0", "1", "2").
     */
    protected QFilter getSpecialCoopFilter(String status,String type) {
        QFilter qFilter = new QFilter("activityins.bindbizkey","=",type);
        return qFilter.and(new QFilter(status, "in", Arrays.asList("0,1,2".split(","))));
    }

}
