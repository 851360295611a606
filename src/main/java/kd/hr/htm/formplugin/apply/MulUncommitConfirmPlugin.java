/*
 * Backs the confirmation dialog for batch withdrawal of submitted quit applications. After the
 * no-op "donothing_confirm" operation succeeds, it takes the ids of rows marked legal in
 * "exportDataList" and runs "unsubmit" locally on htm_quitapplybasebill with the app id as a
 * variable. It then reports the result on the parent view, refreshes the parent and closes. Unlike
 * the submit dialog, it runs no permission check here.
 */
package kd.hr.htm.formplugin.apply;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.htm.business.domain.service.apply.IQuitApplyListService;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * @Description 批量撤销提交二次确认页面
 */
public class MulUncommitConfirmPlugin extends HRDataBaseEdit {
	private static final String OP_DONOTHING_CONFIRM = "donothing_confirm";
	private static final String FIELD_ISLEGAL = "islegal";

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);

		if (OP_DONOTHING_CONFIRM.equals(afterDoOperationEventArgs.getOperateKey())
				&& afterDoOperationEventArgs.getOperationResult().isSuccess()) {
			FormShowParameter formShowParameter = this.getView().getFormShowParameter();
			List<JSONObject> exportDataObjectList =
					(List<JSONObject>)formShowParameter.getCustomParam("exportDataList");
			List<Long> quitApplyIds = new ArrayList(16);
			for(JSONObject exportData : exportDataObjectList) {
				// The legal flag is compared with the "是" text loaded under this dialog's own
				// resource key.
				if (ResManager.loadKDString("是", "MulUncommitConfirmPlugin_1", "hr-htm-formplugin").equals(exportData.get(FIELD_ISLEGAL))) {
					quitApplyIds.add(exportData.getLong("id"));
				}
			}
			// With no qualifying rows, no operation runs, but the parent is refreshed and the
			// dialog closes anyway.
			if (!CollectionUtils.isEmpty(quitApplyIds)) {
				OperationServiceImpl operationService = new OperationServiceImpl();
				// 操作变量
				OperateOption operateOption = OperateOption.create();
				// 增加动态变量
				operateOption.setVariableValue("currbizappid",
						this.getView().getFormShowParameter().getAppId());
				OperationResult operationResult = operationService.localInvokeOperation(
						"unsubmit", "htm_quitapplybasebill",
						quitApplyIds.toArray(), operateOption);
				showOperateResultPage(operationResult);
			}

			// The refresh is queued on the parent, and sendFormAction delivers it with this
			// response before the dialog closes.
			this.getView().getParentView().invokeOperation("refresh");
			this.getView().sendFormAction(this.getView().getParentView());
			this.getView().close();
		}

	}

	private void showOperateResultPage(OperationResult operationResult) {
		List<Object> successPkIds = operationResult.getSuccessPkIds();
		ValidateResultCollection validateResult = operationResult.getValidateResult();
		HashSet<Object> errorPkIds = validateResult.getErrorPkIds();

		// 整批异常的处理
		if (!operationResult.isSuccess() && ObjectUtils.isEmpty(errorPkIds)) {
			// The operation's message is shown as it is, with no fallback text when it is empty.
			this.getView().getParentView().showErrorNotification(operationResult.getMessage());
			return;
		}

		Map<String, Object> params = IQuitApplyListService.getInstance().buildOperateResultMap(successPkIds,
				new ArrayList<>(errorPkIds));
		QuitPageUtils.showFormViewOfModal(this.getView().getParentView(),
				"htm_operateresult", params);
	}


}
