/*
 * Guards a save of a quit application by re-reading its quit status and bill status by id, then
 * cancelling the save with a tip when the record is gone or is in a state that forbids saving.
 */
package kd.hr.htm.formplugin.handle.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.common.enums.QuitStatusEnum;

public class QuitHandModifyServicehelper {


	public static void validateIfCanSave(DynamicObject model, IFormView view, BeforeDoOperationEventArgs args) {

		// 保存时，校验状态
		DynamicObject quitapply = QuitApplyHelper.getInstance().queryOne(
				"quitstatus,billstatus", model.getLong("id"));
		// A missing record means it was deleted after the form was opened, so the method cancels
		// and returns before reading any field.
		if (quitapply == null) {
			view.showTipNotification(ResManager.loadKDString("数据已不存在，可能被其他人删除了。",
					"QuitApplyCommonPlugin_3", "hr-htm-formplugin"));
			args.setCancel(true);
			return;
		}

		String quitstatus = quitapply.getString("quitstatus"),
				billstatus = quitapply.getString("billstatus");

		// Each status check shows its own tip and sets cancel; none of them returns early.
		if (QuitStatusEnum.TERMINATED.getStatus().equals(quitstatus)) {
			// 已终止
			view.showTipNotification(
					ResManager.loadKDString("操作失败：当前单据已终止，请刷新页面。",
							"QuitHandlePlugin_8", "hr-htm-formplugin"));
			args.setCancel(true);
		}

		// 待重新提交
		if (QuitStatusEnum.PENDING.getStatus().equals(quitstatus)
				&& "G".equals(billstatus)) {
			view.showTipNotification(
					ResManager.loadKDString("操作失败：当前单据已变更为待重新提交，请刷新页面。",
							"QuitHandlePlugin_7", "hr-htm-formplugin"));
			args.setCancel(true);
		}

		if (QuitStatusEnum.RESIGNED.getStatus().equals(quitstatus)) {
			view.showTipNotification(
					ResManager.loadKDString("操作失败：当前单据已生效离职，请刷新页面。",
							"QuitHandlePlugin_6", "hr-htm-formplugin"));
			args.setCancel(true);
		}
	}

}
