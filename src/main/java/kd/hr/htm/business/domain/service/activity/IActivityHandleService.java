package kd.hr.htm.business.domain.service.activity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.hr.htm.business.domain.service.impl.activity.ActivityHandleServiceImpl;
import kd.hr.htm.common.bean.dto.ActivityBean;

/**
 * 离职活动处理服务
 */
public interface IActivityHandleService {

    static IActivityHandleService getInstance() {
        return new ActivityHandleServiceImpl();
    }

    /**
     * 离职单据的活动
     *
     * @param quitApplyId 离职单据 id
     * @param status      null：已创建的全部活动；状态值：该状态的活动；" "：尚未创建的预估活动
     * @return (活动节点, 处理人用户 id -> 头像地址)
     */
    Tuple<List<ActivityBean>, Map<String, String>> getActivitiesByStatus(Long quitApplyId, String status);
}
