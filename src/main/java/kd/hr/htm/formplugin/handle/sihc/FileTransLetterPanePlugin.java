/*
 * Drives the file transfer letter pane from custom parameters passed in when it is shown.
 * beforeBindData uses the status parameter to choose which areas and buttons stay visible, then
 * fills the status, handle time and handler labels. afterDoOperation sends three no-op operations
 * to a letter preview or to transfer and reject dialogs. All three carry the activity id taken
 * from the same parameters.
 */
package kd.hr.htm.formplugin.handle.sihc;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.ActivityTypeEnum;
import kd.hr.htm.formplugin.common.QuitPageUtils;

public class FileTransLetterPanePlugin extends HRDataBaseEdit {

	/**
	 * 调档函状态
	 */
	private static final String LABEL_FILETRANSLETTERSTATUS = "filetransletterstatus";

	/**
	 * 处理时间
	 */
	private static final String LABEL_HANDLETIME = "labelhandletime";

	/**
	 * 执行人
	 */
	private static final String LABEL_HANDLER = "labelhandler";
	/**
	 * 处理人区域
	 */
	private static final String HANDLERPANE = "handlerpane";
	/**
	 * 无内容区域
	 */
	private static final String NOCONTENT = "nocontent";
	/**
	 * 转交
	 */
	private static final String BUTTON_TRANSFER = "transfer";
	/**
	 * 驳回
	 */
	private static final String BUTTON_REJECT = "reject";

	/**
	 * 按钮区域
	 */
	private static final String BUTTON_SPLIT_PANE = "buttonsplitpane";

	/**
	 * These operation keys are matched in afterDoOperation; each opens a page and does no other
	 * work.
	 */
	private static final String OP_DONOTHING_TRANSFER = "donothing_transfer";

	private static final String OP_DONOTHING_REJECT = "donothing_reject";

	private static final String OP_DONOTHING_PREVIEW = "donothing_preview";

	/**
	 * The pending status hides the handler pane and the reject button and relabels the time as
	 * creation time. The finished status hides the no-content area and the transfer button. Any
	 * other value, including a missing one, hides both buttons, the button area and the no-content
	 * area. The status label then takes its style and text from the STATUS_CACHE entry for that
	 * status.
	 */
	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		String fileTransStatus = (String) customParams.get("filetranstatus");
		if (ActivityStatusEnum.PENDING.getStatus().equals(fileTransStatus)) {
			getView().setVisible(Boolean.FALSE, HANDLERPANE);
			getView().setVisible(Boolean.FALSE, BUTTON_REJECT);
			QuitPageUtils.setLblText(getView(), "timetypelabel",
					ResManager.loadKDString("创建时间：", "InterviewPanePlugin_3", "hr-htm-formplugin"));
		} else if (ActivityStatusEnum.FINISHED.getStatus().equals(fileTransStatus)) {
			getView().setVisible(Boolean.FALSE, NOCONTENT);
			getView().setVisible(Boolean.FALSE, BUTTON_TRANSFER);
		} else {
			getView().setVisible(Boolean.FALSE, BUTTON_TRANSFER);
			getView().setVisible(Boolean.FALSE, BUTTON_REJECT);
			getView().setVisible(Boolean.FALSE, BUTTON_SPLIT_PANE);
			getView().setVisible(Boolean.FALSE, NOCONTENT);
		}

		//动态参数
		QuitPageUtils.createLabelAp(getView(), LABEL_FILETRANSLETTERSTATUS,
				ActivityStatusEnum.STATUS_CACHE.get(fileTransStatus).getStyle(),
				ActivityStatusEnum.STATUS_CACHE.get(fileTransStatus).getValue(), "pc");
		// Handle time and handler name are shown exactly as passed in the parameters, with no
		// formatting.
		QuitPageUtils.setLblText(getView(), LABEL_HANDLETIME, (String)customParams.get("handletime"));
		QuitPageUtils.setLblText(getView(), LABEL_HANDLER, (String)customParams.get("name"));
		

	}

	/**
	 * The operation key is compared with each of the three keys in turn; since they differ, at
	 * most one handler runs.
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		if (OP_DONOTHING_TRANSFER.equals(operateKey)) {
			handleTransfer();
		}
		if (OP_DONOTHING_REJECT.equals(operateKey)) {
			handleReject();
		}

		if (OP_DONOTHING_PREVIEW.equals(operateKey)) {
			fileTransLetterPreview();
		}
	}

	/**
	 * 调档函预览
	 */
	private void fileTransLetterPreview() {
		// The preview opens the letter management page for the activity id and marks the source as
		// manager.
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		Map<String, Object> customs = new HashMap<>(1);
		customs.put("source", "manager");
		// The id parameter must hold a Long; any other type fails the cast with
		// ClassCastException.
		Long activityId = (Long) formShowParameter.getCustomParams().get("id");
		QuitPageUtils.showPage(getView(), "htm_filetranslettermanage", activityId,
				ResManager.loadKDString("调档函", "InterviewPanePlugin_5", "hr-htm-formplugin"), customs);
	}

	private void handleTransfer() {
		openPage("htm_activitytransfer",
				ResManager.loadKDString("转交-", "InterviewPanePlugin_0", "hr-htm-formplugin"));
	}

	private void handleReject() {
		openPage("htm_activityreject",
				ResManager.loadKDString("驳回-", "InterviewPanePlugin_1", "hr-htm-formplugin"));
	}

	/**
	 * The caption is built by putting the option title into the localized "%s" template; for
	 * example, the transfer title "转交-" gives "转交-调档函". The dialog receives the activity id, the
	 * file transfer letter activity type, the quit handle page permission and the manager source.
	 * Because the method is protected, subclasses can open other dialogs the same way.
	 */
	protected void openPage(String pageNumber, String optionTitle) {
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		Long activityId = (Long) formShowParameter.getCustomParams().get("id");
		String caption = String
				.format(ResManager.loadKDString("%s调档函", "InterviewPanePlugin_6", "hr-htm-formplugin"), optionTitle);
		Map<String, Object> customParam = Maps.newHashMapWithExpectedSize(16);
		customParam.put("id", activityId);
		customParam.put("activity_type", ActivityTypeEnum.FILETRANSLETTER.getType());
		customParam.put("pageperm", "htm_quithandle");
		customParam.put("source", "manager");
		QuitPageUtils.showFormPage(getView(), pageNumber, caption, customParam);
	}
}
