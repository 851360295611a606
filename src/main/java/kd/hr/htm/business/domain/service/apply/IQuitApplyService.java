package kd.hr.htm.business.domain.service.apply;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.htm.business.domain.service.impl.apply.QuitApplyServiceImpl;

/**
 * 离职申请服务
 */
public interface IQuitApplyService {

    static IQuitApplyService getInstance() {
        return new QuitApplyServiceImpl();
    }

    /**
     * 行政组织所属的 HR 业务单元
     *
     * @param adminOrgId 行政组织 id
     * @return 业务单元 id，行政组织不存在时为 null
     */
    Long getOrgByAdminOrg(Long adminOrgId);

    /**
     * 人员卡片的参数：头像、姓名、工号、性别、劳动关系、部门、公司、任职、上级和组织负责人
     *
     * @param bill 离职单据
     * @return 可修改的参数 Map
     */
    Map<String, Object> buildPersonCardParams(DynamicObject bill);

    /**
     * 撤销离职申请：离职流程终止（离职状态已终止，记录终止人和终止时间），未完成的活动随之终止，页面数据同步
     *
     * @param quitApplyId 离职单据 id
     * @param model       页面数据模型
     * @return (是否成功, 失败原因)
     */
    Tuple<Boolean, String> handleTerminationWithDataModel(Long quitApplyId, IDataModel model);

    /**
     * 终止离职流程：单据须可终止（见 IQuitApplyValidateService.terminationValidate），记录终止原因和说明
     *
     * @param quitApplyIds 离职单据 id
     * @param reasonId     终止原因 id
     * @param detail       终止说明
     * @return (是否成功, 失败原因)：有一张不可终止时都不终止
     */
    Tuple<Boolean, String> handleTermination(List<Long> quitApplyIds, Object reasonId, String detail);

    /**
     * 撤回离职单据：终止其离职流程，终止原因和说明取自页面
     */
    Tuple<Boolean, String> handleRevokeWithDataModel(List<Long> quitApplyIds, IDataModel model);

    /**
     * 终止或删除离职单据活动在共享服务中心的任务
     */
    void terminateOrDeleteTaskSSC(DynamicObject[] quitApplies);
}
