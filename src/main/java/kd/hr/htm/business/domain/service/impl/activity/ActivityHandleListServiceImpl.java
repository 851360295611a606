/*
 * Checks a multi-selection of quit activities against one operation, then turns that check into
 * the rows and headers of a confirmation sheet. multValidate keys its error texts by array index
 * and initExportData reads the same indexes back, so both calls must get the same activities array
 * in the same order. The status field name is passed in because each activity type keeps its
 * status in its own field.
 */
package kd.hr.htm.business.domain.service.impl.activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.htm.business.domain.service.activity.IActivityHandleListService;
import kd.hr.htm.common.enums.ActivityOperateEnum;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.MultSelectValidateResultEnum;

public class ActivityHandleListServiceImpl implements IActivityHandleListService {

    /**
     * Reject needs a finished status and every other operation needs a pending one, so a null or
     * other status fails either way; the index of each failing activity maps to its message.
     */
    @Override
    public Tuple<String, Map<Integer, String>> multValidate(DynamicObject[] activities, String operate, String statusField) {
        Map<Integer, String> errors = new HashMap<>(activities.length);
        boolean reject = isReject(operate);
        for (int i = 0; i < activities.length; i++) {
            String status = activities[i].getString(statusField);
            if (reject && !ActivityStatusEnum.FINISHED.getStatus().equals(status)) {
                errors.put(i, ResManager.loadKDString("只能驳回已完成的任务。", "ActivityHandleListServiceImpl_0", "hr-htm-business"));
            } else if (!reject && !ActivityStatusEnum.PENDING.getStatus().equals(status)) {
                errors.put(i, ResManager.loadKDString("任务已经处理完成。", "ActivityHandleListServiceImpl_1", "hr-htm-business"));
            }
        }
        // For example, 3 activities that all fail with the one "already handled" message give
        // ALLSAMEFAIL. If 2 of 3 fail, or all 3 fail with two different messages, the result is
        // PARTFAIL, and no errors gives SUCCESS.
        MultSelectValidateResultEnum result = errors.isEmpty() ? MultSelectValidateResultEnum.SUCCESS
            : errors.size() == activities.length && new HashSet<>(errors.values()).size() == 1
                ? MultSelectValidateResultEnum.ALLSAMEFAIL : MultSelectValidateResultEnum.PARTFAIL;
        return new Tuple<>(result.getResult(), errors);
    }

    @Override
    public boolean isReject(String operate) {
        return ActivityOperateEnum.REJECT.getOperate().equals(operate);
    }

    @Override
    public List<Map<String, Object>> initExportData(DynamicObject[] activities, Map<Integer, String> errors, String statusField) {
        List<Map<String, Object>> rows = new ArrayList<>(activities.length);
        for (int i = 0; i < activities.length; i++) {
            DynamicObject activity = activities[i];
            // When STATUS_CACHE holds no enum for the stored status, the status cell is left null
            // instead of showing a label.
            ActivityStatusEnum status = ActivityStatusEnum.STATUS_CACHE.get(activity.getString(statusField));
            Map<String, Object> row = new HashMap<>(8);
            row.put("id", activity.getPkValue());
            row.put("name", activity.getString("quitapply.name"));
            row.put("activity", activity.getString("activity.name"));
            row.put(statusField, status == null ? null : status.getValue());
            // islegal depends only on whether multValidate recorded an error at this index; reason
            // is null for legal rows.
            row.put("islegal", errors.containsKey(i) ? ResManager.loadKDString("否", "ActivityHandleListServiceImpl_2", "hr-htm-business")
                : ResManager.loadKDString("是", "ActivityHandleListServiceImpl_3", "hr-htm-business"));
            row.put("reason", errors.get(i));
            rows.add(row);
        }
        return rows;
    }

    @Override
    public List<HRExportHeadObject> initCommitConfirmExcelHead(String operate, String statusField, String statusName) {
        // operate must be a key of OPERATE_CACHE because the lookup is dereferenced at once; its
        // display name fills the %s of the islegal header, and the column keys match the row keys
        // of initExportData.
        String operateName = ActivityOperateEnum.OPERATE_CACHE.get(operate).getValue();
        return Arrays.asList(
            new HRExportHeadObject("name", ResManager.loadKDString("姓名", "ActivityHandleListServiceImpl_4", "hr-htm-business")),
            new HRExportHeadObject("activity", ResManager.loadKDString("活动", "ActivityHandleListServiceImpl_5", "hr-htm-business")),
            new HRExportHeadObject(statusField, statusName),
            new HRExportHeadObject("islegal", ResManager.loadKDString("是否允许%s", "ActivityHandleListServiceImpl_6",
                "hr-htm-business", operateName)),
            new HRExportHeadObject("reason", ResManager.loadKDString("原因", "ActivityHandleListServiceImpl_7", "hr-htm-business")));
    }
}
