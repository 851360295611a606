/*
 * Declares the steps of a batch transfer, assign or reject from an activity list. multValidate
 * checks the selected activities and reports failures by row number. initExportData turns those
 * errors into the confirmation rows shown under the columns from initCommitConfirmExcelHead.
 * getInstance returns a new ActivityHandleListServiceImpl on every call.
 */
package kd.hr.htm.business.domain.service.activity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.htm.business.domain.service.impl.activity.ActivityHandleListServiceImpl;

/**
 * 活动列表的批量转交、驳回
 */
public interface IActivityHandleListService {

    static IActivityHandleListService getInstance() {
        return new ActivityHandleListServiceImpl();
    }

    /**
     * 多选校验：转交、指派的活动须待处理，驳回的须已完成
     *
     * @return (MultSelectValidateResultEnum 结果, 行号 -> 不符合的原因)
     */
    Tuple<String, Map<Integer, String>> multValidate(DynamicObject[] activities, String operate, String statusField);

    /** 是否驳回 */
    boolean isReject(String operate);

    /** 确认页的行：id、姓名、活动、状态、是否符合（是/否）、原因 */
    List<Map<String, Object>> initExportData(DynamicObject[] activities, Map<Integer, String> errors, String statusField);

    /** 确认页的列 */
    List<HRExportHeadObject> initCommitConfirmExcelHead(String operate, String statusField, String statusName);
}
