/*
 * Base edit plugin for an activity task page in the quit process. Opening is refused unless the
 * page was opened with showway "hstc", the user came through the manager entry, or the current
 * user is one of the activity's handlers. After binding data it fills the header labels (handlers,
 * status, elapsed or remaining time), embeds a person card from the linked quit apply, and builds
 * a log panel holding one embedded log form per record. The activity service checks each operation
 * beforehand. After a successful operation, transfer and reject open dialogs carrying id, activity
 * type and source, while subclasses supply task name, activity type, status and submit handling.
 */
package kd.hr.htm.formplugin.activity;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.htm.business.domain.repository.CommonRepository;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.hr.htm.common.utils.QuitDateUtils;
import kd.hr.htm.formplugin.common.QuitPageUtils;
import kd.sdk.hr.ssc.business.mservice.helper.SSCSLAServiceHelper;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

public class ActivityCommonPlugin extends HRDataBaseEdit {

	private static final Log LOGGER = LogFactory.getLog(ActivityCommonPlugin.class);
	private static final String BAR_SUBMIT = "bar_submit";
	private static final String LOG_PANEL = "logpanel";
	private static final String COLUMN = "column";
	private static final String PANEL_PERSON_CARD = "personcardap";
	private static final String CONTENT_PANEL = "conentpanel";

	@Override
	public void preOpenForm(PreOpenFormEventArgs args) {
		super.preOpenForm(args);
		FormShowParameter formShowParameter = args.getFormShowParameter();
		formShowParameter.setCustomParam("ue_param", "true");

		// showway 为 hstc 时跳过处理人校验
		Object showway = formShowParameter.getCustomParam("showway");
		if ("hstc".equals(showway)) {
			return;
		}

		// The manager check runs first, so the handler lookup and its database query run only for
		// non-manager openings.
		if (!isManager(formShowParameter) && !isHandler(formShowParameter)) {
			args.setCancel(true);
			args.setCancelMessage(ResManager.loadKDString("任务已经处理完成。", "ActivityListPlugin_2", "hr-htm-formplugin", new Object[] {}));
		}
	}

	@Override
	public void afterBindData(EventObject evt) {
		super.afterBindData(evt);
		if (isManager()) {
			// 管理入口将三个分组面板设置为只读
			getView().setEnable(Boolean.FALSE, "quitinfoap", "cooptaskap", "attachmentpanelap");
		}
		// 设置标题
		setBillHead();
		// 设置按钮
		setButtonVisible();
		// 人才卡片
		initPersonalCard();
		// 活动日志
		initLog();
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate)args.getSource();
		String operateKey = formOperate.getOperateKey();
		boolean isManager = isManager();
		// The record id comes from the model's "id" value, converted to Long by the custom-param
		// helper.
		Tuple<Boolean, String> checkResult = IActivityHandleService.getInstance().checkBeforeDoOp(operateKey, isManager,
				HRJSONUtils.getLongValOfCustomParam(getModel().getValue("id")), getActivityType());
		if (!checkResult.item1) {
			args.setCancel(true);
			getView().showErrorNotification(checkResult.item2);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		// A null operation result counts as a failure, so none of the follow-up handlers run.
		boolean isSuccess = afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult().isSuccess();
		if (!isSuccess) {
			return;
		}

		String key = afterDoOperationEventArgs.getOperateKey();
		// 提交
		handleSubmit(key);

		// The transfer and reject handlers each compare the key themselves and return early, so
		// each one acts only on its own operation key.
		DynamicObject billDy = getModel().getDataEntity();
		// 转交
		handleTransfer(key, billDy);
		// 驳回
		handleReject(key, billDy);

		if ("donothing_submit".equals(key)) {
			getView().invokeOperation("refresh");
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent evt) {
		super.beforeClosed(evt);
		IFormView view = getView();
		IFormView parentView = view.getParentView();
		// Parents whose form id starts with "wf_" are not refreshed; the cast assumes the parent
		// view is a FormView.
		if (parentView != null && !((FormView)parentView).getFormId().startsWith("wf_")) {
			parentView.invokeOperation("refresh");
			view.sendFormAction(parentView);
		}
	}

	private void initPersonalCard() {
		Long quitApplyId = getModel().getDataEntity().getLong("quitapply.id");
		LOGGER.info(MessageFormat.format("ActivityCommonPlugin.initPersonalCard,quitApplyId = {0}", quitApplyId));
		// If no quit apply row matches the referenced id, the person card container is left empty.
		DynamicObject billDy = QuitApplyHelper.getInstance().queryOne(
				"personnumber,name,headsculpture,cmphis.name,dephis.adminorg.name,dephis.boid,supervisor.headsculpture,laborrelstatus,laborreltype,poshis,jobhis,gender,ermanfile,baffiliateadminorg,person",
				quitApplyId);
		if (billDy == null) {
			return;
		}

		// 人才卡片
		QuitPageUtils.showPageInContainer(getView(), "htm_personalcard", PANEL_PERSON_CARD, IQuitApplyService.getInstance().buildPersonCardParams(billDy));
	}

	/**
	 * 待办任务中文名称
	 */
	protected String getTaskName() {
		// Default empty name; subclasses override it, and it is inserted into the log panel title
		// and each log entry's task name.
		return "";
	}

	/**
	 * 活动类型
	 */
	protected String getActivityType() {
		return "";
	}

	protected boolean isManager() {
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		return isManager(formShowParameter);
	}

	protected boolean isManager(FormShowParameter formShowParameter) {
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		// A missing or empty param map gives a null source, and String.valueOf then yields "null",
		// so only a source of exactly "manager" returns true.
		Object source = ObjectUtils.isEmpty(customParams) ? null : customParams.get("source");
		return "manager".equals(String.valueOf(source));
	}

	/**
	 * 活动任务提交，由子类实现
	 */
	protected void handleSubmit(String key) {

	}

	/**
	 * 活动任务转交
	 */
	private void handleTransfer(String key, DynamicObject billDy) {
		// The transfer dialog opens only after a successful donothing_transfer, with a caption
		// built from the activity's name.
		if (!"donothing_transfer".equals(key)) {
			return;
		}

		// 跳转活动转交页
		openPage("htm_activitytransfer", MessageFormat.format(ResManager.loadKDString("转交 - {0}", "ActivityCommonPlugin_4", "hr-htm-formplugin", new Object[] {}),
				billDy.getString("activity.name")));
	}

	/**
	 * 活动任务驳回
	 */
	private void handleReject(String key, DynamicObject billDy) {
		if (!"donothing_reject".equals(key)) {
			return;
		}

		// 打开活动驳回页
		openPage("htm_activityreject", MessageFormat.format(ResManager.loadKDString("驳回 - {0}", "ActivityCommonPlugin_5", "hr-htm-formplugin", new Object[] {}),
				billDy.getString("activity.name")));
	}

	protected void openPage(String pageNumber, String caption) {
		long id = getModel().getDataEntity().getLong("id");
		// Dialogs receive id, activity_type and, only for managers, source=manager, which are the
		// keys ActivityCommonDialogPlugin reads. No page_type is sent, so such a dialog treats
		// itself as opened from detail and uses the single id.
		Map<String, Object> customParam = Maps.newHashMapWithExpectedSize(16);
		customParam.put("id", id);
		customParam.put("activity_type", getActivityType());
		if (isManager()) {
			customParam.put("source", "manager");
		}
		QuitPageUtils.showFormPage(getView(), pageNumber, caption, customParam);
	}

	/**
	 * 获取活动的状态
	 */
	protected String getActivityStatus() {
		// Defaults to pending; subclasses override it, and the value drives both the status label
		// and which time fields setBillHead fills.
		return ActivityStatusEnum.PENDING.getStatus();
	}

	/**
	 * 活动处理日志
	 */
	private void initLog() {
		DynamicObject dy = getModel().getDataEntity();
		// Log records are fetched through the hrcs activity service for this activity instance,
		// ordered newest first, with 20 passed as the count argument.
		QFilter billFilter = new QFilter("activityins", "in", dy.getLong("activityins.id"));
        DynamicObjectCollection logs = (DynamicObjectCollection) HRMServiceHelper.invokeHRMPService("hrcs",
				"IHRCSActivityService", "getActivityInsOPRecColl",
				new Object[] {"creator,activityins,assigntype,createtime,auditmessage,mulhandler", billFilter, "createtime desc", 20});
        if (null == logs) {
            return;
        }
        int size = logs.size();
        // The panel must hold its child containers before forms are shown into them, so logpanel0
        // to logpanel(n-1) are created first.
        buildLogPanel(size);
        for (int i = 0; i < size; i++) {
            DynamicObject item = logs.get(i);
            String operate = item.getString("assigntype");
            String handler = item.getString("creator.name");
            String handlerNumber = item.getString("creator.number");
            String headSculpture = item.getString("creator.picturefield");
            String handleTime = HRInteDateTimeUtil.formatDate(item.getDataEntityType().getName(), "createtime",
					item.getDate("createtime"));
            // The same joined handler names are sent under both "handler" and "receivorName".
            String receiver = IActivityHandleService.getInstance().getAllHandlers(item.getDynamicObjectCollection("mulhandler"));
            String description = item.getString("auditmessage");
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("htm_commonlogshow");
            showParameter.getOpenStyle().setShowType(ShowType.InContainer);
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("handlerName", handler);
            paramsMap.put("handletime", handleTime);
            paramsMap.put("headsculpture", HRImageUrlUtil.getImageFullUrl(headSculpture));
            paramsMap.put("handlerNum", handlerNumber);
            paramsMap.put("handler", receiver);
            paramsMap.put("receivorName", receiver);
            paramsMap.put("operate", operate);
            paramsMap.put("description", description);
            paramsMap.put("taskname", MessageFormat.format(
					ResManager.loadKDString("{0}任务", "ActivityCommonPlugin_2", "hr-htm-formplugin", new Object[] {}), getTaskName()));
            // Only the first, newest entry gets isShowBlank "1"; every later entry gets "0".
            if (i == 0) {
                paramsMap.put("isShowBlank","1");
            } else {
                paramsMap.put("isShowBlank","0");
            }
            showParameter.setCustomParams(paramsMap);
            // Target key logpanel+i matches the i-th child built in buildLogPanel; for example,
            // the third log goes into logpanel2.
            showParameter.getOpenStyle().setTargetKey(LOG_PANEL + i);
            showParameter.setSendToClient(true);
            getView().showForm(showParameter);
        }
	}

	private void buildLogPanel(int size) {
		// 新建面板
		FlexPanelAp headPanelAp = new FlexPanelAp();
		headPanelAp.setId(LOG_PANEL);
		headPanelAp.setName(new LocaleString(MessageFormat.format(
				ResManager.loadKDString("{0}日志", "ActivityCommonPlugin_3", "hr-htm-formplugin", new Object[] {}), getTaskName())));
		headPanelAp.setKey(LOG_PANEL);
		headPanelAp.setDirection(COLUMN);
		headPanelAp.setJustifyContent("flex-start");
		headPanelAp.setAlignItems("center");
		for (int i = 0; i < size; i++) {
			// Each child is a row-direction flex container that neither grows nor shrinks, keyed
			// logpanel plus its index.
			FlexPanelAp flexPanelAp = createMappedFieldApBuilder(LOG_PANEL + i).build();
			headPanelAp.getItems().add(flexPanelAp);
		}
		// Replacing the control metadata at runtime swaps the whole logpanel control for the newly
		// built one.
		getView().updateControlMetadata(LOG_PANEL,headPanelAp.createControl());
	}

	private static HRFlexPanelAp.Builder createMappedFieldApBuilder(String flexKey) {
		return new HRFlexPanelAp.Builder(flexKey).setDirection("row").setJustifyContent("center").setAlignItems("center").setGrow(0).setShrink(0).setClickable(true);
	}

	private void setBillHead() {
		// 办理人
		IDataModel model = getModel();
		DynamicObject billDy = model.getDataEntity();
		setLblText("lbl_handler", IActivityHandleService.getInstance().getHandlerNames(billDy));
		// 状态
		setActivityStatusInfo();
		String activityStatus = getActivityStatus();
		// 时效
		try {
			long ssctaskid = billDy.getLong("activityins.ssctaskid");
			// A positive SSC task id switches to SLA times and returns early. An id of zero falls
			// through to the bill's own stored dates.
			if (ssctaskid > 0) {
				List<Long> ssctaskidList = new ArrayList<>();
				ssctaskidList.add(ssctaskid);
				Map<Long, SLATimeInfoDTO> slaInfosMap = SSCSLAServiceHelper.getSLAInfoByIds(ssctaskidList);
				SLATimeInfoDTO slaTimeInfoDTO = slaInfosMap.get(ssctaskid);
				// The create time is always taken from SLA. A finished activity shows elapsed time
				// to its handle time, a terminated one blanks the remaining label, and any other
				// status shows SLA remaining days.
				model.setValue("createtime", slaTimeInfoDTO.getCreateTime());
				if (ActivityStatusEnum.FINISHED.getStatus().equals(activityStatus)) {
					Date finishDate = billDy.getDate("activityins.handletime");
					setLblText("lbl_consume", QuitDateUtils.getDateDiff(slaTimeInfoDTO.getCreateTime(), finishDate));
					model.setValue("finishdate", finishDate);
				} else if (ActivityStatusEnum.TERMINATED.getStatus().equals(activityStatus)) {
					setLblText("lbl_daysremaining", "");
					model.setValue("deadline", slaTimeInfoDTO.getLatestdFinishTime());
				} else {
					setLblText("lbl_daysremaining", slaTimeInfoDTO.getRemainingDays());
					model.setValue("deadline", slaTimeInfoDTO.getLatestdFinishTime());
				}
				// The values set here are for display, so clearing the changed flag keeps them
				// from counting as unsaved edits.
				model.setDataChanged(false);
				return;
			}
		} catch (Exception e) {
			// Any failure in the SLA path, including no SLA entry for the id, is logged and the
			// method returns without using the stored dates.
			LOGGER.error("ActivityCommonPlugin.setSLA.error:", e);
			return;
		}
		
		Date finishDate = billDy.getDate("finishdate") ;
		if (ActivityStatusEnum.TERMINATED.getStatus().equals(activityStatus)) {
			setLblText("lbl_daysremaining", "");
		} else {
			// An unfinished activity shows the time from now to the deadline, if one is set. A
			// finished one shows the time from triggertime to finishdate.
			if (ObjectUtils.isEmpty(finishDate)) {
				Date deadLine = billDy.getDate("deadline");
				if (deadLine != null) {
					setLblText("lbl_daysremaining", QuitDateUtils.getDateDiff(new Date(), deadLine));
				}
			} else {
				Date createTime = billDy.getDate("triggertime");
				setLblText("lbl_consume", QuitDateUtils.getDateDiff(createTime, finishDate));
			}
		}
	}

	protected void setLblText(String key, String text) {
		Label label = this.getControl(key);
		label.setText(text);
	}

	private void setActivityStatusInfo() {
		String activityStatus = getActivityStatus();
		ActivityStatusEnum activityStatusEnum = ActivityStatusEnum.STATUS_CACHE.get(activityStatus);
		// A status not found in the enum cache leaves the status label unchanged.
		if (activityStatusEnum == null) {
			return;
		}
		QuitPageUtils.createLabelAp(getView(), "lbl_status", activityStatusEnum.getStyle(), activityStatusEnum.getValue(), "pc");
	}

	private void setButtonVisible() {
		if (isManager()) {
			getView().setVisible(Boolean.FALSE, BAR_SUBMIT);
		}
	}

	/**
	 * 当前用户是否是活动处理人
	 */
	private boolean isHandler(FormShowParameter formShowParameter) {
		Object pkId;
		// Bill views carry the primary key on the show parameter, while other forms must pass it
		// as the "pkId" custom param. Either way the key is parsed from its string form.
		if (formShowParameter instanceof BillShowParameter) {
			pkId = ((BillShowParameter)formShowParameter).getPkId();
		} else {
			pkId = formShowParameter.getCustomParam("pkId");
		}
		String formId = formShowParameter.getFormId();
		DynamicObject dy = CommonRepository.queryDynamicObjectByPk(formId, null, Long.parseLong(pkId.toString()));
		DynamicObjectCollection handlers = dy.getDynamicObjectCollection("activityins.handlers");
		// Counts the handler rows whose base data id equals the current user id, compared as
		// strings. A null collection counts as zero, so the user is a handler when at least one
		// row matches.
		int size = handlers == null ? 0
				: handlers.stream()
						.filter(item -> HRStringUtils.equals(String.valueOf(RequestContext.get().getCurrUserId()), item.getString("fbasedataid.id")))
						.mapToInt(item -> 1).sum();
		return size > 0;
	}
}
