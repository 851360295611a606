/*
 * Backs the confirmation dialog for batch submission of quit applications. On creation, it shows
 * how many rows have other in-process transactions. When the user confirms and the no-op
 * "donothing_confirm" operation succeeds, it checks the submit permission. It then collects the
 * ids of rows marked legal in "exportDataList" and runs "submit" locally on htm_quitapplybasebill.
 * Finally it reports the outcome on the parent view, refreshes the parent and closes itself.
 */
package kd.hr.htm.formplugin.apply;

import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.htm.business.domain.repository.PermissionRepository;
import kd.hr.htm.business.domain.service.apply.IQuitApplyListService;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * @Description 批量提交二次确认页面
 */
public class MulCommitConfirmPlugin extends HRDataBaseEdit {
	private static final String OP_DONOTHING_CONFIRM = "donothing_confirm";
	private static final String FIELD_ISLEGAL = "islegal";

	@Override
	public void afterCreateNewData(EventObject evt) {
		// 有其他流程中事务的条数
		int perChgNumber =
				((int)this.getView().getFormShowParameter().getCustomParam("perchglabel"));

		// A count of zero leaves the label with its design-time text.
		if (perChgNumber == 0) {
			return;
		}

		Label perChgLabel = (Label)this.getView().getControl("labelap5");
		// For example, a count of 3 appends "（3条有其他流程中事务）" to the sentence.
		perChgLabel.setText(MessageFormat
				.format(
						ResManager.loadKDString("人符合条件，可操作提交（{0}条有其他流程中事务）",
								"MulCommitConfirmPlugin_2", "hr-htm-formplugin"),
						perChgNumber));
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		if (OP_DONOTHING_CONFIRM.equals(afterDoOperationEventArgs.getOperateKey())
				&& afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // Permission QXX0009 is checked on the quit bill for the opening app. On failure, the
            // error goes to the parent and the method returns without refreshing the parent or
            // closing the dialog.
            if (!PermissionRepository.getInstance().checkOperatePermission(
                    "htm_quitapplybasebill", "QXX0009", this.getView().getFormShowParameter().getAppId())) {
                this.getView().getParentView().showErrorNotification(ResManager.loadKDString("您没有“提交“操作的功能权限。", "MulCommitConfirmPlugin_0", "hr-htm-formplugin"));
                return;
            }
			FormShowParameter formShowParameter = this.getView().getFormShowParameter();
			List<JSONObject> exportDataObjectList =
					(List<JSONObject>)formShowParameter.getCustomParam("exportDataList");
			List<Long> quitApplyIds = new ArrayList(16);
			for(JSONObject exportData : exportDataObjectList) {
				// Rows qualify only when islegal equals the localized "是" text, so the rows must
				// be built with the same resource string; all other rows are skipped.
				if (ResManager.loadKDString("是", "MulCommitConfirmPlugin_1", "hr-htm-formplugin").equals(exportData.get(FIELD_ISLEGAL))) {
					quitApplyIds.add(exportData.getLong("id"));
				}
			}
			// When no row qualifies, nothing is submitted, but the parent is still refreshed and
			// the dialog still closes.
			if (!CollectionUtils.isEmpty(quitApplyIds)) {
				OperationServiceImpl operationService = new OperationServiceImpl();
				// 操作变量
				OperateOption operateOption = OperateOption.create();
				// 增加动态变量
				operateOption.setVariableValue("currbizappid",
						this.getView().getFormShowParameter().getAppId());
				OperationResult operationResult = operationService.localInvokeOperation(
						"submit", "htm_quitapplybasebill",
						quitApplyIds.toArray(), operateOption);
				showOperateResultPage(operationResult);
			}

			// The parent refresh is queued from this child request, and sendFormAction sends the
			// parent's queued actions with this response before the dialog closes.
			this.getView().getParentView().invokeOperation("refresh");
			this.getView().sendFormAction(this.getView().getParentView());
			this.getView().close();
		}

	}

	/**
	 * A whole-batch failure is an unsuccessful result with no per-record error ids; it only
	 * notifies the parent, using "提交失败" when the message is empty. Any other outcome, including a
	 * partial failure, opens the htm_operateresult dialog on the parent with the success and error
	 * ids.
	 */
	private void showOperateResultPage(OperationResult operationResult) {
		List<Object> successPkIds = operationResult.getSuccessPkIds();
		ValidateResultCollection validateResult = operationResult.getValidateResult();
		HashSet<Object> errorPkIds = validateResult.getErrorPkIds();

		// 整批异常的处理
		if (!operationResult.isSuccess() && ObjectUtils.isEmpty(errorPkIds)) {
			String msg = operationResult.getMessage();
			if (HRStringUtils.isEmpty(msg)) {
				msg = ResManager.loadKDString("提交失败", "MulCommitConfirmPlugin_3", "hr-htm-formplugin");
			}
			this.getView().getParentView().showErrorNotification(msg);
			return;
		}

		Map<String, Object> params = IQuitApplyListService.getInstance().buildOperateResultMap(successPkIds,
				new ArrayList<>(errorPkIds));
		QuitPageUtils.showFormViewOfModal(this.getView().getParentView(),
				"htm_operateresult", params);
	}


}
