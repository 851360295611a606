/*
 * Sends platform messages to the person on a leave bill, once when a leave activity finishes and
 * once when the leave application is revoked. Both build a localized title and content, map the
 * bill's person to system user ids through SendMessageUtil, and tie the message to the
 * htm_quitapplybasebill entity and the bill's key.
 */
package kd.hr.htm.business.domain.service.impl.quit;

import java.text.MessageFormat;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.message.MessageServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.business.util.SendMessageUtil;

public class QuitStaffServiceImpl implements IQuitStaffService {

    @Override
    public void sendQuitActivityMsg(Long quitApplyId, String activityNumber) {
        // Only id, name and person are loaded; name becomes the greeting in the content.
        DynamicObject quitApply = QuitApplyHelper.getInstance().queryOne("id,name,person", quitApplyId);
        DynamicObject activity = new HRBaseServiceHelper("hrcs_activity").queryOne("name",
            new QFilter[] {new QFilter("number", "=", activityNumber)});
        // If no activity has this number, the number itself is shown, so the message still names
        // the activity.
        String activityName = activity == null ? activityNumber : activity.getString("name");
        String title = ResManager.loadKDString("离职活动完成通知", "QuitStaffServiceImpl_2", "hr-htm-business");
        String content = MessageFormat.format(ResManager.loadKDString("{0}，您的离职活动“{1}”已处理完成。",
            "QuitStaffServiceImpl_3", "hr-htm-business"), quitApply.getString("name"), activityName);
        // The recipient list is built from one person id, so only that person's users are
        // addressed.
        MessageServiceHelper.sendMessage(title, content,
            SendMessageUtil.getBosUserIdsByPersonIds(Collections.singletonList(quitApply.getLong("person.id"))),
            "htm_quitapplybasebill", quitApplyId);
    }

    @Override
    public void sendQuitTermMsg(DynamicObject quitApply) {
        String title = ResManager.loadKDString("离职申请撤销通知", "QuitStaffServiceImpl_0", "hr-htm-business");
        // The content quotes the bill name and bill number; the message links to the bill by its
        // primary key value.
        String content = MessageFormat.format(ResManager.loadKDString("{0}，您的离职申请“{1}”已撤销，离职流程终止。",
            "QuitStaffServiceImpl_1", "hr-htm-business"), quitApply.getString("name"), quitApply.getString("billno"));
        MessageServiceHelper.sendMessage(title, content,
            SendMessageUtil.getBosUserIdsByPersonIds(Collections.singletonList(quitApply.getLong("person.id"))),
            "htm_quitapplybasebill", quitApply.getPkValue());
    }
}
