package kd.hr.htm.business.domain.service.impl.activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;
import kd.hr.htm.common.bean.dto.ActivityBean;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.ActivityTypeEnum;

public class ActivityHandleServiceImpl implements IActivityHandleService {
    /** 预估活动：状态为空 */
    private static final String ESTIMATE = " ";

    @Override
    public Tuple<List<ActivityBean>, Map<String, String>> getActivitiesByStatus(Long quitApplyId, String status) {
        List<ActivityBean> activities = new ArrayList<>();
        Map<String, String> pictures = new HashMap<>(16);
        for (ActivityTypeEnum type : ActivityTypeEnum.values()) {
            String statusField = type.getStatusNumber();
            QFilter filter = new QFilter("quitapply", "=", quitApplyId);
            if (status == null) {
                filter.and(statusField, "is not null", null);
            } else if (ESTIMATE.equals(status)) {
                filter.and(statusField, "is null", null);
            } else {
                filter.and(statusField, "=", status);
            }
            for (DynamicObject row : new HRBaseServiceHelper(type.getEntity()).query("id,activity,activityins," + statusField,
                new QFilter[] {filter})) {
                activities.add(toBean(row, row.getString(statusField), pictures));
            }
        }
        return new Tuple<>(activities, pictures);
    }

    private static ActivityBean toBean(DynamicObject row, String status, Map<String, String> pictures) {
        ActivityBean bean = new ActivityBean();
        bean.setName(row.getString("activity.name"));
        bean.setStatus(status);
        DynamicObject activityIns = row.getDynamicObject("activityins");
        List<Map<String, String>> handlers = new ArrayList<>();
        if (activityIns != null) {
            boolean finished = ActivityStatusEnum.FINISHED.getStatus().equals(status);
            bean.setTime(HRDateTimeUtils.format(activityIns.getDate(finished ? "handletime" : "createtime"), "yyyy-MM-dd HH:mm"));
            for (DynamicObject handler : (DynamicObjectCollection) activityIns.get("handlers")) {
                DynamicObject user = handler.getDynamicObject("fbasedataid");
                Map<String, String> info = new HashMap<>(4);
                info.put("id", user.getString("id"));
                info.put("name", user.getString("name"));
                info.put("number", user.getString("number"));
                handlers.add(info);
                pictures.put(user.getString("id"), HRImageUrlUtil.getImageFullUrl(user.getString("picturefield")));
            }
        }
        bean.setHandler(handlers);
        return bean;
    }
}
