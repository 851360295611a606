/*
 * Produces the card data for a quit application's activities, one map per record. It covers
 * certificates and interviews here; the letter types use the same shared paneMaps.
 */
package kd.hr.htm.business.domain.service.impl.handle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.htm.business.domain.service.handle.IQuitHandleService;
import kd.hr.htm.common.enums.ActivityStatusEnum;

public class QuitHandleServiceImpl implements IQuitHandleService {

    @Override
    public List<Map<String, Object>> getCertifyMap(Long quitApplyId) {
        // Certificates are limited to effective records; interviews are not.
        return paneMaps("htm_certifymange", "certissuestatus", quitApplyId, true);
    }

    @Override
    public List<Map<String, Object>> getInterviewMap(Long quitApplyId) {
        return paneMaps("htm_interviewmanage", "interviewstatus", quitApplyId, false);
    }

    /**
     * 离职单据某类活动的卡片：活动 id、状态、任务开关、时间（已完成为处理时间，否则为创建时间）、处理人及其编号
     *
     * @param effectiveOnly 只取有效的记录
     */
    public static List<Map<String, Object>> paneMaps(String entity, String statusField, Long quitApplyId, boolean effectiveOnly) {
        // Records with a null status are left out here, unlike addNode, which counts a blank
        // status as pending.
        QFilter filter = new QFilter("quitapply", "=", quitApplyId).and(statusField, "is not null", null);
        if (effectiveOnly) {
            filter.and("iseffective", "=", true);
        }
        List<Map<String, Object>> maps = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper(entity).query("id,activityins," + statusField, new QFilter[] {filter})) {
            String status = row.getString(statusField);
            DynamicObject ins = row.getDynamicObject("activityins");
            Map<String, Object> map = new HashMap<>(8);
            map.put("id", row.getLong("id"));
            // The status is stored under the entity's own field name, so this key differs per
            // activity type.
            map.put(statusField, status);
            // Without an activity instance, the card holds only id and status.
            if (ins != null) {
                boolean finished = ActivityStatusEnum.FINISHED.getStatus().equals(status);
                DynamicObjectCollection handlers = (DynamicObjectCollection) ins.get("handlers");
                map.put("taskswitch", ins.getString("taskswitch"));
                // A finished activity shows its handle time and any other its create time,
                // formatted yyyy-MM-dd HH:mm.
                map.put("handletime", HRDateTimeUtils.format(ins.getDate(finished ? "handletime" : "createtime"), "yyyy-MM-dd HH:mm"));
                // Handler names and numbers are joined with 、 in the same order, so the nth name
                // matches the nth number.
                map.put("name", handlers.stream().map(h -> h.getString("fbasedataid.name")).collect(Collectors.joining("、")));
                map.put("personnumber", handlers.stream().map(h -> h.getString("fbasedataid.number")).collect(Collectors.joining("、")));
            }
            maps.add(map);
        }
        return maps;
    }
}
