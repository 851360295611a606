/*
 * Drives the page where a resignation application is handled. Once the data is bound, it fills the
 * header labels, the person card, the collaboration entry grid and the certificate, interview and
 * check-info panes. Before an operation runs it checks a few things and cancels the operation if a
 * check fails: whether the bill was sent back for resubmission, the confirm permission, the
 * current quit status, and the selected collaboration row. After an operation succeeds, it
 * refreshes the page, retries the resignation sync under a distributed lock, or opens the
 * termination, transfer, reject or certificate dialogs. Every step reads the application id from
 * the page's show parameter through getModelId, and transfer and reject read the first selected
 * grid row both when validating and when opening the dialog.
 */
package kd.hr.htm.formplugin.handle;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.repository.CertifyRepository;
import kd.hr.htm.business.domain.repository.CoopHandleRepository;
import kd.hr.htm.business.domain.repository.PermissionRepository;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.activity.IActivityHandleListService;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.certify.IQuitCertifyService;
import kd.hr.htm.business.domain.service.handle.IQuitHandleService;
import kd.hr.htm.business.domain.service.quit.IQuitEffectCallBizRpcService;
import kd.hr.htm.business.servicehelper.HPFSTemplatePropertyHandler;
import kd.hr.htm.business.servicehelper.PerChgSuccessHelper;
import kd.hr.htm.common.enums.ActivityOperateEnum;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.ActivityTypeEnum;
import kd.hr.htm.common.enums.MultSelectValidateResultEnum;
import kd.hr.htm.common.enums.QuitApplyTypeEnum;
import kd.hr.htm.common.enums.QuitStatusEnum;
import kd.hr.htm.common.utils.QuitDateUtils;
import kd.hr.htm.formplugin.common.QuitPageUtils;
import kd.sdk.hr.ssc.business.mservice.helper.SSCSLAServiceHelper;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

/**
 * description: 离职管理插件
 */
public class QuitHandlePlugin extends AbstractFormPlugin {
    private static final Log LOGGER = LogFactory.getLog(QuitHandlePlugin.class);
    /** 流转记录面板 */
    private static final String CERTIFY_PANE = "certifypane";
    /**
     * Container key whose metadata is rebuilt in setCertifyPane with one child pane per
     * certificate record; child keys are CERTIFY_PANE followed by the record index.
     */
    private static final String ALL_CERTIFY_PANE = "allcertifypane";
    private static final String INTERVIEW_PANE = "interviewpane";
    private static final String ALL_INTERVIEW_PANE = "allinterviewpane";
    private static final String CHECKINFO_PANE = "checkinfopane";
    /**
     * Label key that is both filled with the bill number and registered for clicks, so clicking
     * the number opens the source application bill.
     */
    private static final String LINK_BILLNO = "linkbillno";
    /** 最后一条(唯一一条)单据记录的flag*/
    private static final String ISLASTRECORD = "islastrecord";
    /** 更改离职信息 */
    private static final String OPT_MODIFYQUITINFO = "modifyquitinfo";
    /**
     * Parameter name under which the application id is passed to the check-info page.
     */
    private static final String QUITAPPLY_ID = "quitapplyid";
    /**
     * Label whose click reloads the check-info page into CHECKINFO_PANE.
     */
    private static final String LBLCHECKAGAIN = "lblcheckagain";
    /**
     * 人员卡片面板
     */
    private static final String PANEL_PERSON_CARD = "personcardap";
    /**
     * Operation keys matched in beforeDoOperation and afterDoOperation; any other key passes
     * through both methods without handling.
     */
    private static final String OP_DONOTHING_CONFIRMQUIT = "donothing_confirmquit";
    private static final String OP_DONOTHING_TERMINATION = "donothing_termination";
    private static final String OP_DONOTHING_TRANSFER = "donothing_transfer";
    private static final String OP_DONOTHING_REJECT = "donothing_reject";
    /**
     * 重试同步离职信息
     */
    private static final String OP_DONOTHING_RETRYRPC = "donothing_retryrpc";
    /**
     * Certificate operation; it is one of the operations blocked for a bill sent back for
     * resubmission, and after success it hands off to the certificate service dialog.
     */
    private static final String OP_OPENCERTIFY = "opencertify";
    /**
     * Placeholder shown in place of ALL_CERTIFY_PANE when there are no certificate records;
     * NOINTERVIEW_PANE plays the same role for interviews.
     */
    private static final String NOCERTIFY_PANE = "nocertifypane";
    private static final String NOINTERVIEW_PANE = "nointerviewpane";

    /**
     * Page number used for the confirm-permission check, for date formatting and as the "pageperm"
     * parameter passed to the transfer and reject pages.
     */
    private static final String PAGE_HTM_QUIT_HANDLE = "htm_quithandle";
    /**
     * Operations refused by rejectToSubmitVal when the bill is in the resubmission state; the
     * static block fills it once, when the class loads.
     */
    private static final Set<String> REJECTTOSUBMIT_VALID_OP = new HashSet<>(16);

    static {
        REJECTTOSUBMIT_VALID_OP.add(OP_OPENCERTIFY);
        REJECTTOSUBMIT_VALID_OP.add(OPT_MODIFYQUITINFO);
    }

    /**
     * Only the two label keys get click listeners, and click handles exactly those two keys.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners(LBLCHECKAGAIN);
        this.addClickListeners(LINK_BILLNO);
    }

    /**
     * 单据中部锚点超链接面板点击
     *
     * @param evt 锚点超链接面板 Ap.Label
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        // Same loading that afterBindData does on open, so clicking the label reloads the check
        // results on demand.
        if (HRStringUtils.equals(LBLCHECKAGAIN, control.getKey())) {
            Map<String, Object> handleCheckParams = new HashMap<>(1);
            handleCheckParams.put(QUITAPPLY_ID, this.getModelId());
            QuitPageUtils.showPageInContainer(this.getView(), "htm_handlecheck", CHECKINFO_PANE,
                    handleCheckParams);
        }
        // The form id depends on the application type, so quick applications open their own form
        // and all others open the standard one.
        if (HRStringUtils.equals(LINK_BILLNO, control.getKey())) {

            QuitPageUtils.showPage(this.getView(), this.getBillFormId(), this.getModelId(), "", null);
        }
    }

    /**
     * 操作前校验
     *
     * @param args 操作前事件参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The operation key is read once here and compared against each handled operation below.
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Runs for every operation but can only fail for the keys in REJECTTOSUBMIT_VALID_OP; it
        // has already cancelled the args and shown the error, so returning is enough here.
        if (!this.rejectToSubmitVal(args, (Long) this.getModel().getValue("id"))) {
            return;
        }
        DynamicObject modelDataEntity = this.getModel().getDataEntity();
        long quitApplyId = modelDataEntity.getLong("id");
        // Only the confirm-quit operation needs this permission item; on failure the operation is
        // cancelled before any other check.
        if (OP_DONOTHING_CONFIRMQUIT.equals(operate.getOperateKey()) && !PermissionRepository.getInstance()
                .checkOperatePermission(PAGE_HTM_QUIT_HANDLE, "QXX0306",
                        this.getView().getFormShowParameter().getAppId())) {
            this.getView()
                    .showErrorNotification(ResManager.loadKDString("您没有“确认离职“操作的功能权限。", "QuitHandleValidateServiceImpl_3",
                            "hr-htm-business"));
            args.setCancel(true);
            return;
        }

        // The status is queried from the database instead of taken from the page model, so a page
        // left open after the bill changed elsewhere gets a tip to refresh rather than a stale
        // dialog.
        if (OPT_MODIFYQUITINFO.equals(operateKey)) {

            DynamicObject quitapply = QuitApplyHelper.getInstance().queryOne("quitstatus,billstatus", quitApplyId);
            String quitstatus = quitapply.getString("quitstatus");
            String billstatus = quitapply.getString("billstatus");
            if (QuitStatusEnum.TERMINATED.getStatus().equals(quitstatus)) {
                this.getView()
                        .showTipNotification(ResManager.loadKDString("操作失败：当前单据已终止，请刷新页面。", "QuitHandlePlugin_8", "hr-htm-formplugin"));
                args.setCancel(true);
                return;
            } else if (QuitStatusEnum.PENDING.getStatus().equals(quitstatus) && "G".equals(billstatus)) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("操作失败：当前单据已变更为待重新提交，请刷新页面。", "QuitHandlePlugin_7", "hr-htm-formplugin"));
                args.setCancel(true);
                return;
            } else if (QuitStatusEnum.RESIGNED.getStatus().equals(quitstatus)) {
                this.getView().showTipNotification(ResManager.loadKDString("操作失败：当前单据已生效离职，请刷新页面。", "QuitHandlePlugin_6", "hr-htm-formplugin"));
                args.setCancel(true);
                return;
            }

            // The modal opens only after all three status checks pass; the operation itself is not
            // cancelled.
            QuitPageUtils.showFormByPkViewOfModal(this.getView(), "htm_modifyquitinfo", quitApplyId);
        }
        // Transfer and reject act on one collaboration row, and the selected row must have left
        // the estimation stage.
        if (OP_DONOTHING_REJECT.equals(operateKey) || OP_DONOTHING_TRANSFER.equals(operateKey)) {
            EntryGrid entryCoophandle = this.getView().getControl("entrycoophandle");
            int[] selectRows = entryCoophandle.getSelectRows();
            if (selectRows.length == 0) {
                this.getView()
                        .showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "QuitHandlePlugin_0", "hr-htm-formplugin"));
                args.setCancel(true);
                return;
            }
            // Only the first selected row is checked; getSelectActivity later reads the same
            // index, so the dialog opens for the row that was validated here.
            DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("entrycoophandle", selectRows[0]);
            // An empty collaboration status marks the estimation stage, the same rule
            // setCoopManageEntry uses when it sets activitystage to "1".
            if (HRStringUtils.isEmpty(entryRowEntity.getString("coopstatus"))) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("预估阶段不允许“转交”和“驳回”。", "QuitHandlePlugin_1", "hr-htm-formplugin"));
                args.setCancel(true);
                return;
            }
            // Re-queries the stored record by the row id so the check uses the saved status; the
            // operate code passed is reject or transfer depending on the key.
            Tuple<String, Map<Integer, String>> checkResult = IActivityHandleListService.getInstance()
                    .multValidate(CoopHandleRepository.getInstance().query("coopstatus,quitapply,activityins",
                            new QFilter[] {new QFilter("id", "=", entryRowEntity.getLong("id"))}),
                            OP_DONOTHING_REJECT.equals(operateKey) ? ActivityOperateEnum.REJECT.getOperate()
                                    : ActivityOperateEnum.TRANSFER.getOperate(), "coopstatus");
            // On any result other than success, only the message under key 0 is shown, because a
            // single record was passed in.
            if (!MultSelectValidateResultEnum.SUCCESS.getResult().equals(checkResult.item1)) {
                this.getView().showErrorNotification(checkResult.item2.get(0));
                args.setCancel(true);
            }

        }
    }

    /**
     * 数据绑定后事件
     *
     * @param eventObject
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        // Runs each time data is bound. The steps only fill the view and do not depend on one
        // another's results.
        super.afterBindData(eventObject);
        // 头部基本信息
        this.setBillHead(this.getModel().getDataEntity());
        // 人员信息
        this.initPersonalCard();
        // 设置协作管理面板
        this.setCoopManageEntry();
        // 设置流转记录面板
        this.setCertifyPane();
        // 设置面谈记录面板
        this.setInterviewPane();
        // 设置核查信息面板
        Map<String, Object> handleCheckParams = new HashMap<>(1);
        handleCheckParams.put(QUITAPPLY_ID, this.getModelId());
        // The check-info sub-page is always loaded into its container, whatever the quit status.
        QuitPageUtils.showPageInContainer(this.getView(), "htm_handlecheck", CHECKINFO_PANE, handleCheckParams);
        // The entry rows and values added above mark the model as changed; clearing the flag keeps
        // the page from treating the freshly loaded data as user edits.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // A missing result is treated like a failure, so none of the follow-up actions run.
        if (afterDoOperationEventArgs.getOperationResult() == null
                || !afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            return;
        }
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            case OP_DONOTHING_CONFIRMQUIT:
                // Reloads the page so the header status and panes show the confirmed state.
                this.getView().invokeOperation("refresh");
                break;
            case OP_DONOTHING_RETRYRPC:
                // 重新同步离职信息
                this.handleRetry();
                break;
            case OP_DONOTHING_TERMINATION:
                // 终止
                this.handleTermination();
                // The refresh is invoked right after the termination modal is shown, not when it
                // closes.
                this.getView().invokeOperation("refresh");
                break;
            case OP_DONOTHING_TRANSFER:
                // 转交
                this.handleTransfer();
                break;
            case OP_DONOTHING_REJECT:
                // 驳回
                this.handleReject();
                break;
            case OP_OPENCERTIFY:
                // The certificate service decides what to show from the operation result for this
                // application id.
                IQuitCertifyService.getInstance().dealCertifyDialog(afterDoOperationEventArgs, this, this.getView(),
                        this.getModel().getValue("id"), true);
                break;
            default:
                break;
        }
    }

    /**
     * 关闭对话框时事件
     *
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Reacts only when the certificate dialog's callback id is answered Yes. It then finds the
        // effective certificate of this application and opens its detail page.
        if ("htm_certifydialog_callbackid".equals(messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            DynamicObject certify = CertifyRepository.getInstance().queryOne("id",
                    new QFilter[] {new QFilter("quitapply.id", "=", this.getModel().getValue("id")),
                            new QFilter("iseffective", "=", true)});
            IQuitCertifyService.getInstance().showCertifyDeatilPage(this.getView(), certify.get("id"));
        }
    }

    // ----------------------------基本信息初始化---------------------------------

    /**
     * 设置头部基本信息
     *
     * @param billDy 离职申请单据头
     */
    private void setBillHead(DynamicObject billDy) {
        // 申请人
        String creator = billDy.getString("creator.name");
        // 申请时间
        Date createTime = billDy.getDate("createtime");
        // Formats the creation time with the date field settings of the quit-handle page.
        String blCreateTime = HRInteDateTimeUtil.formatDate(PAGE_HTM_QUIT_HANDLE, "createtime", createTime);
        QuitPageUtils.setLblText(this.getView(), "lblcreator", creator);
        QuitPageUtils.setLblText(this.getView(), "lblcreatetime", blCreateTime);
        // 单据编码
        String billNo = billDy.getString("billno");
        // An empty bill number leaves lblbillno unchanged, while the linked label below is set in
        // either case.
        if (!HRStringUtils.isEmpty(billNo)) {
            QuitPageUtils.setLblText(this.getView(), "lblbillno", billNo);
        }
        // 单据类型
        QuitPageUtils.setLblText(this.getView(), "lblquittypeview",
                QuitApplyTypeEnum.getDescription(billDy.getString("applytype")));
        // 所属组织
        QuitPageUtils.setLblText(this.getView(), "lblorg", billDy.getString("org.name"));
        // 单据状态
        this.setQuitStatusInfo(billDy);
        // 单据编号超链接
        QuitPageUtils.setLblText(this.getView(), LINK_BILLNO, billNo);
    }

    /**
     * Resolves the stored quit status through the enum's status cache and draws a styled label
     * with that status's style and display value.
     */
    private void setQuitStatusInfo(DynamicObject billDy) {
        String quitStatus = billDy.getString("quitstatus");
        QuitStatusEnum quitStatusEnum = QuitStatusEnum.STATUS_CACHE.get(quitStatus);

        QuitPageUtils.createLabelAp(this.getView(), "lblquitstatus", quitStatusEnum.getStyle(),
                quitStatusEnum.getValue(), "pc");
    }

    /**
     * 设置协作管理分录
     */
    private void setCoopManageEntry() {
        try {
            // Loads every collaboration record of this application, ordered by status and then
            // deadline, with the fields the grid rows need.
            DynamicObject[] coopHandleDys = CoopHandleRepository.getInstance().query(
                    "id,activity,activityins,activityins.taskswitch, activityins.ssctaskid,coopstatus,triggertime,deadline",
                    new QFilter[] {new QFilter("quitapply", "=", this.getModelId())}, "coopstatus,deadline");
            // Maps collaboration id to shared-service task id for rows whose task switch is "3"
            // and whose task id is positive; only these rows take their times from the SLA
            // service.
            Map<Long, Long> activityinsTaskMap = Arrays.stream(coopHandleDys)
                    .filter(coopHandleDy -> "3".equals(
                            coopHandleDy.getString("activityins.taskswitch")) && coopHandleDy
                            .getLong("activityins.ssctaskid") > 0)
                    .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("activityins.ssctaskid")));
            // Starts as an empty map so that no SLA call is made when no row qualifies; lookups
            // below happen only for ids in activityinsTaskMap.
            Map<Long, SLATimeInfoDTO> slaInfosMap = new HashMap<>(0);
            if (!HRMapUtils.isEmpty(activityinsTaskMap)) {
                slaInfosMap = SSCSLAServiceHelper.getSLAInfoByIds(new ArrayList<>(activityinsTaskMap.values()));
            }
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entrycoophandle");
            // Rows are created from the entry's item type and appended to the model entry, not
            // saved, so the grid shows computed values such as remaining days.
            EntryProp entryProp =
                    (EntryProp)this.getModel().getDataEntityType().getProperties().get("entrycoophandle");
            for (DynamicObject coopHandleDy : coopHandleDys) {

                DynamicObject coopHandle = new DynamicObject(entryProp.getItemType());
                long coopHandleId = coopHandleDy.getLong("id");
                coopHandle.set("id", coopHandleId);
                coopHandle.set("activity", coopHandleDy.getDynamicObject("activity"));
                coopHandle.set("activityins", coopHandleDy.getDynamicObject("activityins"));
                String coopStatus = coopHandleDy.getString("coopstatus");
                coopHandle.set("coopstatus", coopStatus);
                // Handler names are resolved by the activity handle service from the full record.
                coopHandle.set("handler", IActivityHandleService.getInstance().getHandlerNames(coopHandleDy));
                // 协作状态为空的属于预估阶段
                if (HRStringUtils.isEmpty(coopStatus)) {
                    coopHandle.set("activitystage", "1");
                } else {
                    coopHandle.set("activitystage", "0");
                }
                // SLA rows take their creation time from the SLA data. The deadline is set only
                // when a latest finish time exists, and remaining days only when that deadline
                // exists and the row is pending.
                if (activityinsTaskMap.containsKey(coopHandleId)) {
                    long ssctaskid = activityinsTaskMap.get(coopHandleId);
                    SLATimeInfoDTO slaTimeInfoDTO = slaInfosMap.get(ssctaskid);
                    coopHandle.set("coopcreatetime", slaTimeInfoDTO.getCreateTime());
                    if (slaTimeInfoDTO.getLatestdFinishTime() != null) {
                        coopHandle.set("deadline", slaTimeInfoDTO.getLatestdFinishTime());
                        if (HRStringUtils.equals(coopStatus, ActivityStatusEnum.PENDING.getStatus())) {
                            coopHandle.set("daysremaining", slaTimeInfoDTO.getRemainingDays());
                        }
                    }
                    entryEntity.add(coopHandle);
                } else {
                    // Other rows use the trigger time as the creation time. Remaining days are
                    // computed from now to the stored deadline, and only for pending rows that
                    // have a deadline.
                    coopHandle.set("coopcreatetime", coopHandleDy.getDate("triggertime"));
                    Date deadline = coopHandleDy.getDate("deadline");
                    if (deadline != null) {
                        coopHandle.set("deadline", deadline);
                        if (HRStringUtils.equals(coopStatus, ActivityStatusEnum.PENDING.getStatus())) {
                            coopHandle.set("daysremaining", QuitDateUtils.getDateDiff(new Date(), deadline));
                        }
                    }
                    entryEntity.add(coopHandle);
                }
            }

            // Sorts by stage string, so "0" rows come before "1" rows and a row without a stage
            // counts as "1"; stages 1, 0, 1 become 0, 1, 1.
            if (entryEntity != null && entryEntity.size() > 1) {
                entryEntity.sort(Comparator.comparing(coopHandle -> {
                    String stage = coopHandle.getString("activitystage");
                    return HRStringUtils.isEmpty(stage) ? "1" : stage;
                }));
            }

            // Pushes the rebuilt entry to the grid; without it the added rows would not show.
            this.getView().updateView("entrycoophandle");
        } catch (Exception e) {
            LOGGER.error("setCoopManageEntry.error", e);
        }
    }

    /**
     * 设置流转记录面板
     */
    private void setCertifyPane() {
        // A failed lookup leaves the list null, and the code below treats null like an empty list,
        // showing the placeholder.
        List<Map<String, Object>> certifyMapList = null;
        try {
            certifyMapList = IQuitHandleService.getInstance().getCertifyMap(this.getModelId());
        } catch (Exception e) {
            LOGGER.error("getCertifyMap.error", e);
        }
        // Column container built in code; one child pane per record is appended before its
        // metadata replaces the page's container.
        FlexPanelAp allCertifyPane = new FlexPanelAp();
        allCertifyPane.setDirection("column");
        allCertifyPane.setAlignItems("stretch");
        allCertifyPane.setWrap(false);
        int index = 0;
        if (certifyMapList != null && !certifyMapList.isEmpty()) {
            this.getView().setVisible(Boolean.TRUE, ALL_CERTIFY_PANE);
            this.getView().setVisible(Boolean.FALSE, NOCERTIFY_PANE);

            for (Map<String, Object> certifyMap : certifyMapList) {
                // Only the final record gets the flag; with three records, index 2 is marked and
                // the others carry no ISLASTRECORD key.
                if (index == certifyMapList.size() - 1) {
                    certifyMap.put(ISLASTRECORD, Boolean.TRUE);
                }
                // Child keys become certifypane0, certifypane1 and so on, each hosting one
                // certificate view page.
                this.addSingleActivityPane(allCertifyPane, CERTIFY_PANE + index, "htm_certifymangeview",
                        certifyMap);
                index++;
            }
            allCertifyPane.setKey(ALL_CERTIFY_PANE);
            // The metadata is replaced once, after all children are added, so the container shows
            // every record pane.
            this.getView().updateControlMetadata(ALL_CERTIFY_PANE, allCertifyPane.createControl());
        } else {
            this.getView().setVisible(Boolean.FALSE, ALL_CERTIFY_PANE);
            this.getView().setVisible(Boolean.TRUE, NOCERTIFY_PANE);
        }
    }

    /**
     * 设置面谈记录面板
     */
    private void setInterviewPane() {
        List<Map<String, Object>> interviewMapList = null;
        try {
            interviewMapList = IQuitHandleService.getInstance().getInterviewMap(this.getModelId());
        } catch (Exception e) {
            LOGGER.error("getInterviewMap.error", e);
        }

        FlexPanelAp allInterviewPane = new FlexPanelAp();
        allInterviewPane.setDirection("column");
        allInterviewPane.setAlignItems("stretch");
        allInterviewPane.setWrap(false);
        if (interviewMapList != null && !interviewMapList.isEmpty()) {
            this.getView().setVisible(Boolean.TRUE, ALL_INTERVIEW_PANE);
            this.getView().setVisible(Boolean.FALSE, NOINTERVIEW_PANE);
            // Interview panes get no last-record flag, unlike certificate panes.
            int index = 0;
            for (Map<String, Object> interviewMap : interviewMapList) {
                this.addSingleActivityPane(allInterviewPane, INTERVIEW_PANE + index, "htm_interview_pane",
                        interviewMap);
                index++;
            }
            allInterviewPane.setKey(ALL_INTERVIEW_PANE);
            this.getView().updateControlMetadata(ALL_INTERVIEW_PANE, allInterviewPane.createControl());
        } else {
            // 没有面谈记录，则不显示面板
            this.getView().setVisible(Boolean.FALSE, ALL_INTERVIEW_PANE);
            this.getView().setVisible(Boolean.TRUE, NOINTERVIEW_PANE);
        }
    }

    /**
     * 组装单个流转、面谈记录面板
     *
     * @param parentPane
     * @param key        面板唯一键
     * @param formId     面板绑定页面
     * @param params     页面展示参数
     */
    private void addSingleActivityPane(FlexPanelAp parentPane, String key, String formId, Map<String, Object> params) {
        // Builds one row-direction child pane that grows to fill space. It loads the page into the
        // child's key, then appends the child; the caller must update the parent metadata
        // afterward.
        FlexPanelAp detailPane = new FlexPanelAp();
        detailPane.setGrow(1);
        detailPane.setKey(key);
        detailPane.setDirection("row");
        detailPane.setWrap(false);
        QuitPageUtils.showPageInContainer(this.getView(), formId, key, params);
        parentPane.getItems().add(detailPane);
    }

    /**
     * 设置人员基本信息
     */
    private void initPersonalCard() {
        // Fetches the person fields the card needs for this application and hands them to the
        // apply service to build the card parameters.
        DynamicObject billDy = QuitApplyHelper.getInstance().queryOne(
                "personnumber,name,headsculpture,,cmphis.companyname,dephis.adminorg.name,dephis.boid,supervisor.headsculpture,laborrelstatus,laborreltype,poshis,jobhis,gender,ermanfile,baffiliateadminorg,person",
                this.getModelId());
        QuitPageUtils.showPageInContainer(this.getView(), "htm_personalcard", PANEL_PERSON_CARD,
                IQuitApplyService.getInstance().buildPersonCardParams(billDy));
    }

    // -------------------------操作相关------------------------------

    /**
     * 终止
     *
     */
    private void handleTermination() {
        // Opens the termination dialog with a one-element id list holding this application.
        QuitPageUtils.showFormViewOfModal(this.getView(), "htm_termquitapply",
                ImmutableMap.of("pkIds", ImmutableList.of(this.getModelId())));
    }

    /**
     * 转交
     *
     */
    private void handleTransfer() {
        // Transfer and reject differ only in target page and title prefix; both open the dialog
        // for the row validated in beforeDoOperation.
        this.openPage("htm_activitytransfer",
                ResManager.loadKDString("转交-", "QuitHandlePlugin_4", "hr-htm-formplugin"));

    }

    /**
     * 驳回
     *
     */
    private void handleReject() {
        this.openPage("htm_activityreject",
                ResManager.loadKDString("驳回-", "QuitHandlePlugin_5", "hr-htm-formplugin"));
    }

    /**
     * The caption is the prefix plus the activity name, so for an activity named A the transfer
     * caption is "转交-A". The parameters carry the collaboration row id, the collaboration activity
     * type, the permission page and the "manager" source.
     */
    protected void openPage(String pageNumber, String optionTitle) {
        DynamicObject activityDy = this.getSelectActivity();
        String caption = optionTitle + activityDy.getString("activity.name");
        Map<String, Object> customParam = Maps.newHashMapWithExpectedSize(16);
        customParam.put("id", activityDy.getLong("id"));
        customParam.put("activity_type", ActivityTypeEnum.COOP.getType());
        customParam.put("pageperm", PAGE_HTM_QUIT_HANDLE);
        customParam.put("source", "manager");
        QuitPageUtils.showFormPage(this.getView(), pageNumber, caption, customParam);
    }

    private DynamicObject getSelectActivity() {
        // Uses the first selected row, the one that beforeDoOperation validated.
        int entryCurrentRowIndex = ((EntryGrid) this.getView().getControl("entrycoophandle")).getSelectRows()[0];
        return this.getModel().getEntryRowEntity("entrycoophandle", entryCurrentRowIndex);
    }

    // ------------------------------------------------------------------------

    /**
     * 离职申请id为空，记录日志；否则取出id
     *
     * @return 离职申请id
     */
    private Long getModelId() {
        // Takes the primary key from the bill show parameter and converts it through its string
        // form; every query here uses it as the application id. An absent key is logged.
        BillShowParameter showParameter = (BillShowParameter)this.getView().getFormShowParameter();
        String pkId = null;
        if (showParameter.getPkId() != null) {
            pkId = showParameter.getPkId().toString();
        } else {
            LOGGER.info("QuitHandlePlugin===============carrerId is null");
        }
        return Long.valueOf(pkId);
    }

    /**
     * 校验离职申请是否已被驳回至“待重新提交”阶段，若是则不允许开具证明和更改离职信息，报错提示
     *
     * @param args   操作前事件参数
     * @param billId 离职申请单据头id
     * @return true：校验通过 false:校验不通过
     */
    private boolean rejectToSubmitVal(BeforeDoOperationEventArgs args, Long billId) {
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // Operations outside the set always pass.
        if (!REJECTTOSUBMIT_VALID_OP.contains(operateKey)) {
            return true;
        }
        // Reads the bill status from the database, so a rejection made after the page opened is
        // caught.
        DynamicObject quitapply = QuitApplyHelper.getInstance().queryOne("billstatus", billId);
        if ("G".equals(quitapply.getString("billstatus"))) {
            this.getView().showErrorNotification(ResManager.loadKDString("离职申请已被驳回至“待重新提交”阶段，不允许操作。",
                    "QuitHandleListPlugin_4", "hr-htm-formplugin"));
            args.setCancel(true);
            return false;
        }
        return true;
    }

    /**
     * 获取对应单据的formId
     */
    private String getBillFormId() {
        // Only the quick type maps to the fast form; any other value, null included, maps to the
        // standard application form.
        String applyType = (String)this.getModel().getValue("applytype");
        if (QuitApplyTypeEnum.QUICK.getName().equals(applyType)) {
            return "htm_quitapplyfast";
        }
        return "htm_quitapply";
    }

    /**
     * 重新同步离职信息
     */
    private void handleRetry() {
        // Holds the lock on this bill during the whole sync so two retries cannot run at once. A
        // lock that cannot be taken is reported as a sync already in progress.
        DynamicObject dy = this.getModel().getDataEntity();
        boolean isAddSuccess = false;
        try {
            isAddSuccess = this.addDLock(dy);
            if (!isAddSuccess) {
                throw new KDBizException(ResManager.loadKDString("正在为该员工进行“离职同步”，请稍后重试。", "QuitHandlePlugin_11",
                        "hr-htm-formplugin"));
            }
            // With the new template, effect messages are saved only when the person change is not
            // yet saved, and success handling follows. Otherwise the old remote call performs the
            // sync.
            if (HPFSTemplatePropertyHandler.isNewTemplate()) {
                boolean isPersonSave = this.isPersonSave();
                List<Long> failIds = null;
                if (!isPersonSave) {
                    failIds = HPFSTemplatePropertyHandler.saveHPFSEffectMessage(new DynamicObject[] {dy});
                }
                // The short-circuit reads failIds only when isPersonSave is false, the only case
                // in which it was assigned.
                if (!isPersonSave && !failIds.isEmpty()) {
                    throw new KDBizException(ResManager.loadKDString(
                            "手动同步离职信息失败，请联系IT管理员查看失败日志后再手动同步离职信息。", "QuitHandlePlugin_10",
                            "hr-htm-formplugin"));
                }
                // Runs both when the person change was already saved and when saving effect
                // messages reported no failed ids.
                PerChgSuccessHelper.handleSuccess(dy);
            } else {
                IQuitEffectCallBizRpcService.getInstance().callRpcService(this.getModel().getDataEntity());
            }
        } finally {
            // Only a lock this retry took is released, so the lock of a sync that is running stays.
            if (isAddSuccess) {
                this.releaseDLock(dy);
            }
        }
    }

    /**
     * 是否保存人员信息成功
     *
     * @return true 保存成功，false保存失败
     */
    private boolean isPersonSave() {
        DynamicObject dy = this.getModel().getDataEntity();
        Map<String, Object> params = new HashMap<>();
        params.put("billId", dy.get("id"));
        params.put("actionId", dy.get("affaction.id"));
        // Asks the person-change service whether the bill with this id and action succeeded; the
        // result map is expected to hold boolean "success" and "data" entries.
        Map<String, Object> result = (Map<String, Object>)HRMServiceHelper.invokeBizService("hr",
                "hpfs", "IHPFSPersonChgService", "isSuccessBill", new Object[] {params});
        LOGGER.info("QuitHandlePlugin#isPersonSave result:{}", result);
        // 查询成功时以返回的data为准，否则视为已保存
        if ((boolean)result.get("success")) {
            return (boolean)result.get("data");
        }
        return true;
    }

    // 分布式锁-------Start-----
    /**
     * 开启分布式锁
     *
     * @param bill
     * @return
     */
    private boolean addDLock(DynamicObject bill) {
        // The key joins entity name and bill id, so entity E with id 1001 gives "E1001";
        // releaseDLock builds the same key.
        String entityName = bill.getDynamicObjectType().getName();
        DLock dLock = DLock.create(entityName + bill.get("id"));
        try {
            // tryLock returns at once instead of waiting. A held lock or an exception both yield
            // false, and the caller turns that into the in-progress error.
            if (dLock.tryLock()) {
                return true;
            } else {
                LOGGER.info("QuitHandlePlugin.addDLock fail,exist bill：{}", bill.getString("billno"));
                return false;
            }
        } catch (Exception e) {
            LOGGER.error("QuitHandlePlugin#addDLock error:", e);
        }
        return false;
    }

    /**
     * 释放单据分布式锁
     *
     * @param bill
     */
    private void releaseDLock(DynamicObject bill) {
        String entityName = bill.getDynamicObjectType().getName();
        // Force-unlocks by key, so it releases the lock whichever holder owns it; handleRetry
        // calls it only after its own acquire succeeded.
        DLock.forceUnlock(entityName + bill.get("id"));
    }
    // 分布式锁-------END-----
}
