package kd.hr.htm.business.domain.service.activity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.htm.business.domain.service.impl.activity.ActivityHandleServiceImpl;
import kd.hr.htm.common.bean.dto.ActivityBean;
import kd.hr.htm.common.enums.ActivityTypeEnum;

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

    /**
     * 活动详情页操作前校验：提交、转交时活动须待处理，驳回时须已完成；非管理入口须是当前处理人
     *
     * @return (true, null) 表示可以操作或该操作不需校验
     */
    Tuple<Boolean, String> checkBeforeDoOp(String operateKey, boolean isManager, Long id, String activityType);

    /**
     * 转交、驳回弹窗操作前校验，活动取自参数 id（详情页打开）或 ids（列表打开），规则同 checkBeforeDoOp
     */
    Tuple<Boolean, String> checkDialogBeforeDoOp(String activityType, String operateKey, boolean isManager,
        Map<String, Object> params);

    /** 活动当前处理人的姓名 */
    String getHandlerNames(DynamicObject activity);

    /** 多选人员（多选基础资料行）的姓名 */
    String getAllHandlers(DynamicObjectCollection handlers);

    /**
     * 活动及其活动实例 id
     *
     * @return (活动, 活动实例 id)，未知的活动类型为 null
     */
    Tuple<DynamicObject[], List<Long>> getActivityIns(String activityType, String fields, List<Long> ids);

    /** 当前处理人把活动转交给另一人，写活动日志；返回 (是否全部成功, 活动实例 id -> 失败原因) */
    Tuple<Boolean, Map<Long, String>> dealTransfer(String activityType, Tuple<DynamicObject[], List<Long>> handles,
        DynamicObject handler, String description);

    /** 管理员把活动指派给这些人，写活动日志；返回 (是否全部成功, 活动实例 id -> 失败原因) */
    Tuple<Boolean, Map<Long, String>> dealAssign(String activityType, Tuple<DynamicObject[], List<Long>> handles,
        DynamicObjectCollection handlers, String description);

    /** 驳回已完成的活动，活动回到待处理，写活动日志；返回 (是否全部成功, 活动实例 id -> 失败原因) */
    Tuple<Boolean, Map<Long, String>> dealReject(String activityType, Tuple<DynamicObject[], List<Long>> handles,
        String description);

    /** 操作结果页（htm_operateresult）的参数 */
    Map<String, Object> buildOperateResultMap(Tuple<DynamicObject[], List<Long>> handles, List<Long> ids,
        Map<Long, String> errors);

    /** 提醒活动的处理人尽快处理（发送消息） */
    void remind(ActivityTypeEnum activityType, DynamicObject activity);
}
