/*
 * Maps person ids to the ids of platform users linked to them, for choosing message receivers.
 */
package kd.hr.htm.business.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 消息发送
 */
public final class SendMessageUtil {
    private SendMessageUtil() {
    }

    /** 关联这些人员的用户 */
    public static List<Long> getBosUserIdsByPersonIds(List<Long> personIds) {
        List<Long> userIds = new ArrayList<>();
        // One id per matching bos_user row: a person with several users yields several ids, and
        // one with none yields nothing.
        for (DynamicObject user : new HRBaseServiceHelper("bos_user").query("id,person",
            new QFilter[] {new QFilter("person", "in", personIds)})) {
            userIds.add(user.getLong("id"));
        }
        return userIds;
    }
}
