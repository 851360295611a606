/*
 * Base for dialog forms opened over an activity page. Before any operation it asks the activity
 * service whether the operation may run, passing the activity type, operation key, manager flag
 * and the dialog's custom params, and cancels with an error notice when refused. Subclasses read
 * target ids, activity type and entry source from those same custom params. When done they either
 * run an operation on the parent view or show a result page over it, in both cases refreshing the
 * parent and closing this dialog.
 */
package kd.hr.htm.formplugin.activity;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.hr.htm.formplugin.common.QuitPageUtils;

public class ActivityCommonDialogPlugin extends HRDynamicFormBasePlugin {

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate)args.getSource();
		String operateKey = formOperate.getOperateKey();
		boolean isManager = isManager();
		Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		Tuple<Boolean, String> checkResult = IActivityHandleService.getInstance().checkDialogBeforeDoOp(getActivityType(), operateKey, isManager, customParams);
		// item1 false means the operation is blocked, and item2 carries the message shown to the
		// user.
		if (!checkResult.item1) {
			args.setCancel(true);
			getView().showErrorNotification(checkResult.item2);
		}
	}

	protected List<Long> getIds() {
		Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		List<Long> ids;
		// A detail page passes a single "id", while a list passes an "ids" array; the array is
		// round-tripped through JSON so any numeric element type comes back as Long.
		if (isFromDetail()) {
			ids = Lists.newArrayList();
			ids.add(HRJSONUtils.getLongValOfCustomParam(customParams.get("id")));
		} else {
			ids = JSON.parseArray(JSON.toJSONString(customParams.get("ids")), Long.class);
		}
		return ids;
	}

	protected String getActivityType() {
		Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		// String.valueOf turns a missing key into the text "null", not a Java null.
		return String.valueOf(customParams.get("activity_type"));
	}

	protected boolean isFromDetail() {
		// 页面来源详情页/列表页
		Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		Object pageType = customParams.get("page_type");
		// Any page_type other than exactly "list", including a missing one, counts as opened from
		// detail.
		return ObjectUtils.isEmpty(pageType) || !"list".equals(pageType);
	}


	protected boolean isManager() {
		// 页面来源管理视图
		Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
		Object source = ObjectUtils.isEmpty(customParams) ? null : customParams.get("source");
		return "manager".equals(String.valueOf(source));
	}

	/**
	 * 父页面执行操作并提示，关闭当前页面
	 */
	protected void invokeParentView(String operate, String message) {
		IFormView view = getView();
		IFormView parentView = view.getParentView();

		// Pending actions are flushed to the parent before it runs the operation, so the operation
		// sees the current state.
		view.sendFormAction(parentView);

		parentView.invokeOperation(operate);

		// For "close" the parent closes itself, so the success notice goes to the parent's own
		// parent and actions are flushed there.
		if ("close".equals(operate)) {
			IFormView listView = parentView.getParentView();
			listView.showSuccessNotification(message);
			view.sendFormAction(listView);
		} else {
			parentView.showSuccessNotification(message);
		}

		view.sendFormAction(parentView);
		view.close();
	}

	protected void showOperateResult(Tuple<Boolean, Map<Long, String>> result,
			Tuple<DynamicObject[], List<Long>> handles, List<Long> ids) {
		// A null result sends a null error map to the result builder.
		Map<Long, String> errorMap = result == null ? null : result.item2;
		Map<String, Object> params = IActivityHandleService.getInstance().buildOperateResultMap(handles, ids, errorMap);
		QuitPageUtils.showFormViewOfModal(getView().getParentView(), "htm_operateresult", params);

		// The parent is refreshed so it reflects the handled records, and the action is pushed to
		// it before this dialog closes.
		getView().getParentView().invokeOperation("refresh");
		getView().sendFormAction(getView().getParentView());
		getView().close();
	}
}
