package kd.hr.htm.business.domain.service.apply;

import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.impl.apply.QuitApplyValidateServiceImpl;
import kd.hr.htm.common.enums.QuitApplySubmitTypeEnum;

/**
 * 离职申请校验服务
 */
public interface IQuitApplyValidateService {

    static IQuitApplyValidateService getInstance() {
        return new QuitApplyValidateServiceImpl();
    }

    /**
     * 人员变动校验：单据上的人员是否还有其他在途的人员变动
     *
     * @param bills 离职单据
     * @return 人员 id -> (PerChgStatusEnum 状态, 在途变动的名称)
     */
    Map<Long, Tuple<String, String>> perchgValidate(DynamicObject[] bills);

    /**
     * 单据状态是否处理中：已提交、审批中、审批通过
     */
    boolean isProcessing(String billStatus);

    /**
     * 当前用户能否发起员工离职申请
     *
     * @return (PageStatusEnum 值, 参数)：PROHIBIT 带 content；VIEW 带 title 和 id；NEW 带 title、org、ermanfile、person
     */
    Tuple<String, Map<String, Object>> empApplyValidate();

    /**
     * 批量提交校验
     *
     * @param bills      离职单据
     * @param errorLog   行号 -> (是否仅提示, 原因)：FALSE 的不能提交
     * @param perChgLog  行号 -> 该人员在途的其他人员变动
     * @param submitType 提交方式
     */
    void batchSubmitValidate(DynamicObject[] bills, Map<Integer, Tuple<Boolean, String>> errorLog,
        Map<Integer, String> perChgLog, QuitApplySubmitTypeEnum submitType);

    /**
     * 批量撤销校验
     *
     * @param bills    离职单据
     * @param errorLog 行号 -> 不能撤销的原因
     * @param appId    应用
     */
    void batchUnSubmitValidate(DynamicObject[] bills, Map<Integer, String> errorLog, String appId);

    /**
     * 终止校验：只可终止待离职、已提交/审批中/审批通过/待重新提交的单据
     *
     * @return 不能终止的原因，可以终止时为 null
     */
    String terminationValidate(DynamicObject bill);
}
