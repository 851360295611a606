/*
 * Builds the quit handling check: one node per activity type of a quit application, each
 * summarising how many of its records are still pending. getActivityList asks addNode for
 * collaboration tasks, interviews and certificates in that order. QuitHandleCheckSihcServiceImpl
 * reuses addNode for its own types, so all nodes share one format.
 */
package kd.hr.htm.business.domain.service.impl.handle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.service.handle.IQuitHandleCheckService;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.ActivityTypeEnum;
import kd.hr.htm.common.enums.TotalActivityStatusEnum;

public class QuitHandleCheckServiceImpl implements IQuitHandleCheckService {

    @Override
    public List<ActivityNode> getActivityList(Long quitApplyId) {
        // Types without records add no node, so the list holds zero to three nodes in the order
        // added.
        List<ActivityNode> nodes = new ArrayList<>();
        addNode(nodes, ActivityTypeEnum.COOP.getType(), ResManager.loadKDString("协作任务", "QuitHandleCheckServiceImpl_0",
            "hr-htm-business"), ActivityTypeEnum.COOP.getEntity(), ActivityTypeEnum.COOP.getStatusNumber(), quitApplyId, false);
        addNode(nodes, ActivityTypeEnum.INTERVIEW.getType(), ResManager.loadKDString("离职访谈", "QuitHandleCheckServiceImpl_1",
            "hr-htm-business"), ActivityTypeEnum.INTERVIEW.getEntity(), ActivityTypeEnum.INTERVIEW.getStatusNumber(), quitApplyId, false);
        // Only certificates are restricted to effective records.
        addNode(nodes, ActivityTypeEnum.CERTIFY.getType(), ResManager.loadKDString("离职证明", "QuitHandleCheckServiceImpl_2",
            "hr-htm-business"), ActivityTypeEnum.CERTIFY.getEntity(), ActivityTypeEnum.CERTIFY.getStatusNumber(), quitApplyId, true);
        return nodes;
    }

    /**
     * 一类活动的节点：未完成（含预估）的活动算待处理，有待处理的为未完成；没有活动时不加节点
     *
     * @param number 节点编号（作控件标识的前缀）
     * @param effectiveOnly 只取有效的记录
     */
    static void addNode(List<ActivityNode> nodes, String number, String name, String entity, String statusField, Long quitApplyId,
        boolean effectiveOnly) {
        QFilter filter = new QFilter("quitapply", "=", quitApplyId);
        if (effectiveOnly) {
            filter.and("iseffective", "=", true);
        }
        // Only id, activity and the status field are loaded; the status field name differs per
        // entity.
        DynamicObject[] rows = new HRBaseServiceHelper(entity).query("id,activity," + statusField, new QFilter[] {filter});
        if (rows.length == 0) {
            return;
        }
        List<Map<String, Object>> activities = new ArrayList<>(rows.length);
        int pending = 0;
        for (DynamicObject row : rows) {
            String status = row.getString(statusField);
            // A blank status counts as pending, as does the PENDING code. E.g. statuses blank,
            // PENDING and any other code give pending 2 of total 3, so the node is UNFINISHED.
            if (HRStringUtils.isEmpty(status) || ActivityStatusEnum.PENDING.getStatus().equals(status)) {
                pending++;
            }
            Map<String, Object> activity = new HashMap<>(4);
            // Records without a linked activity fall back to the node name.
            activity.put("name", row.getDynamicObject("activity") == null ? name : row.getString("activity.name"));
            // Unique per record: the node number plus the record id, e.g. admintroletter and id
            // 123 give admintroletter123.
            activity.put("number", number + row.getString("id"));
            activity.put("status", status);
            activities.add(activity);
        }
        nodes.add(new ActivityNode(number, name, pending > 0 ? TotalActivityStatusEnum.UNFINISHED : TotalActivityStatusEnum.FINISHED,
            rows.length, pending, activities));
    }
}
