/*
 * Records an action message by saving one hrcs_actionmessage row; nothing is sent directly.
 */
package kd.hr.htm.business.mq.action;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 业务动作消息发布：消息记为 hrcs_actionmessage 数据，由订阅方读取
 */
public final class MessagePublisher {
    private static final HRBaseServiceHelper MESSAGES = new HRBaseServiceHelper("hrcs_actionmessage");

    private MessagePublisher() {
    }

    public static void sendActionMessage(String msgNumber, String msgCode, String title, String actionId,
        List<Map<String, Object>> params) {
        DynamicObject message = MESSAGES.generateEmptyDynamicObject();
        message.set("number", msgNumber);
        message.set("msgcode", msgCode);
        message.set("title", title);
        message.set("actionid", actionId);
        message.set("params", params);
        // The send time is the local clock at save time; each call saves a new row, even when the
        // number repeats.
        message.set("sendtime", new Date());
        MESSAGES.saveOne(message);
    }
}
