/*
 * Drives the revoke of quit bills from a popup that its opener passes the bill ids to in the
 * custom parameter pkIds. When the confirm operation succeeds, it runs the revoke operation on
 * htm_quithandle. If that passes with at most warnings, dealData terminates shared-service tasks,
 * updates license usage, rolls back master data, revokes the bills, notifies staff and business
 * parties, and calls extension plugins, in that order. Success notifies and refreshes the parent
 * view and closes this page, while failures are shown on the parent view or on this view. A
 * page-cache flag isalreadyclose is set before each programmatic close so that beforeClosed skips
 * the unsaved-changes prompt.
 */
package kd.hr.htm.formplugin.apply;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.hpfs.IHpfsDataDomainService;
import kd.hr.htm.business.domain.service.proxy.impl.QuitApplyRevokeService;
import kd.hr.htm.business.domain.service.quit.IQuitRevokeCallBizRpcService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.business.mq.action.MessagePublisher;
import kd.hr.htm.common.constants.ActionMessageConstants;
import kd.hr.htm.formplugin.common.CancelPageHelper;
import kd.sdk.hr.htm.business.apply.IQuitApplyRevokeService;

/**
 * 离职单据撤销插件
 */
public class QuitRevokePlugin extends HRDynamicFormBasePlugin {

    // 撤回确认
    private static final String DONOTHING_CONFIRM = "donothing_confirm";
    // 撤回
    private static final String DONOTHING_REVOKE = "donothing_revoke";
    /**
     * Columns loaded for each quit bill by both queries; the code below reads id, billno,
     * affaction.id and istoblacklist from them.
     */
    private static final String SELECT_FIELD = String.join(",", "id", "applytype",
            "auditstatus", "billstatus", "quitstatus", "terminator", "terminationtime", "terminationreason", "terminationdetail",
            "activitystatus", "interviewstatus", "person", "personnumber", "name", "headsculpture", "certissuestatus", "isviewflow",
            "billno", "employee", "managescope.id", "depemp.id", "contractenddate",
            "cmpemp", "isconfirmed", "affaction.id", "istoblacklist");

    /**
     * Callback id of the discard-changes prompt, matched again in confirmCallBack.
     */
    private static final String CANCEL = "cancel";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only a successful operation goes on; a null or failed result leaves the page as it is.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        String operateKey = args.getOperateKey();
        // Loaded here only to read the first bill's blacklist flag for the success message, so
        // pkIds must hold at least one id for index 0 to exist.
        DynamicObject[] quitApplyDys = QuitApplyHelper.getInstance().query(SELECT_FIELD, this.getPkIds());
        DynamicObject quitApplyDy = quitApplyDys[0];
        // 撤回确认
        if (HRStringUtils.equals(DONOTHING_CONFIRM, operateKey)) {
            // 执行操作
            List<Long> pkIds = getPkIds();
            OperationServiceImpl operationService = new OperationServiceImpl();
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid", getView().getFormShowParameter().getAppId());
            // The revoke operation runs on the handle entity for the same ids, with this page's
            // app id passed as the option variable currbizappid.
            OperationResult operationResult = operationService.localInvokeOperation(DONOTHING_REVOKE, "htm_quithandle", pkIds.toArray(new Long[0]), operateOption);
            IFormView view = this.getView();
            IFormView parentView = view.getParentView();
            // 操作成功或仅有警告时处理数据
            if (operationResult != null && (operationResult.isSuccess() || this.isWarningOnly(operationResult))) {
                // dealData reports its own failures on this view and returns false, and in that
                // case the page stays open.
                boolean result = dealData(pkIds, view, parentView);
                if (result) {
                    String successMsg = ResManager.loadKDString("撤回成功", "QuitRevokePlugin_0", "hr-htm-formplugin");
                    // The message is chosen from the first bill's flag only, even when several ids
                    // are revoked together.
                    if (quitApplyDy.getBoolean("istoblacklist")) {
                        successMsg = ResManager.loadKDString("撤回成功,该员工已被加入黑名单，若需移除，请前往“核心人力云>核心人事基础服务>黑名单管理>黑名单维护”列表操作。", "QuitRevokePlugin_3", "hr-htm-formplugin");
                    }
                    parentView.showSuccessNotification(successMsg);
                    parentView.invokeOperation("refresh");
                    // Pushes the actions queued on the parent view (the notification and the
                    // refresh) to the client from this request.
                    view.sendFormAction(parentView);
                    // 关闭当前页
                    getPageCache().put("isalreadyclose", "1");
                    view.close();
                }
            } else {
                // 执行失败批量处理
                parentView.showOperationResult(operationResult);
                view.sendFormAction(parentView);
            }
        }
    }

    /**
     * Counts, across all validation errors, the error infos whose level is not Warning (compared
     * case-insensitively), and returns true only for a count of 0. Example: one error with two
     * warnings plus another with one Error-level info gives 1, so false; no errors at all gives
     * true.
     */
    private boolean isWarningOnly(OperationResult operationResult) {
        long sum = operationResult.getValidateResult().getValidateErrors().stream()
                .mapToLong(item -> item.getAllErrorInfo().stream().filter(
                        info -> !ErrorLevel.Warning.name().equalsIgnoreCase(info.getErrorLevel())
                ).count()).sum();
        return sum == 0;
    }

    /**
     * Reloads the bills and runs the revoke steps in a fixed order; each failing check shows its
     * message on view and returns false before any later step runs.
     */
    private boolean dealData(List<Long> pkIds, IFormView view, IFormView parentView) {
        DynamicObject[] quitApplyDys = QuitApplyHelper.getInstance().query(SELECT_FIELD, this.getPkIds());
        // 终止或删除共享服务任务
        IQuitApplyService.getInstance().terminateOrDeleteTaskSSC(quitApplyDys);
        // 更新许可使用数量
        Map<String, String> verifyCertCountResult = HRCertCommonHelper.updateUsedCertCount("1WTT6K3V3TD/",
                "htm_quithandle", pkIds.size());
        // License usage is raised by the number of ids; a FORBIDDEN info type stops the revoke
        // with the returned message.
        if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(verifyCertCountResult.get("infoType"))) {
            view.showErrorNotification(verifyCertCountResult.get("message"));
            return false;
        }
        // 执行主数据工单回滚
        for (DynamicObject quitApplyDy : quitApplyDys) {
            long billId = quitApplyDy.getLong("id");
            long chgActionId = quitApplyDy.getLong("affaction.id");
            String billNo = quitApplyDy.getString("billno");
            // A non-empty message from any bill's master-data rollback stops the loop and the
            // revoke; bills earlier in the loop have already been rolled back by then.
            String msg = IHpfsDataDomainService.getInstance().dataRollback(billId, chgActionId, billNo);
            if (HRStringUtils.isNotEmpty(msg)) {
                view.showErrorNotification(msg);
                return false;
            }
        }
        // 撤回处理
        Tuple<Boolean, String> termResult = IQuitApplyService.getInstance().handleRevokeWithDataModel(this.getPkIds(), this.getModel());
        // item1 false means the revoke failed, with item2 as the reason; a null item1 is not equal
        // to FALSE and so passes on.
        if (Boolean.FALSE.equals(termResult.item1)) {
            view.showErrorNotification(termResult.item2);
            return false;
        }
        for (DynamicObject quitApplyDy : quitApplyDys) {
            // 发送离职撤销消息
            IQuitStaffService.getInstance().sendQuitTermMsg(quitApplyDy);
        }
        // 通知业务方撤回
        IQuitRevokeCallBizRpcService.getInstance().callRpcService(quitApplyDys);
        // 插件点
        HRPluginProxy<IQuitApplyRevokeService> pluginProxy = HRPlugInProxyFactory.create(new QuitApplyRevokeService(), IQuitApplyRevokeService.class,
                "kd.sdk.hr.htm.business.apply.IQuitApplyRevokeService", null);
        // callReplace runs afterApplyRevoke with the ids through the proxy, which is built with
        // QuitApplyRevokeService as the default implementation of the extension interface.
        pluginProxy.callReplace(proxy -> {
                    proxy.afterApplyRevoke(pkIds);
                    return null;
                }
        );
        return true;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // Closing with changed data prompts to discard, unless the flag shows the close was
        // already confirmed or follows a successful revoke.
        if (this.getView().getModel().getDataChanged() && !"1".equals(this.getPageCache().get("isalreadyclose"))) {
            CancelPageHelper.cancelPageTips(this.getView(), this, CANCEL);
            // The close is cancelled here; confirmCallBack closes the page again if the user
            // answers Yes.
            event.setCancel(true);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String actionId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult resultValue = messageBoxClosedEvent.getResult();
        if (HRStringUtils.equals(actionId, CANCEL)) {
            if (MessageBoxResult.Yes == resultValue) {
                // Setting the flag first lets the repeated close get past beforeClosed.
                this.getPageCache().put("isalreadyclose", "1");
                this.getView().close();
            }
        }
    }


    /**
     * 发送离职单据撤销消息
     *
     * @param quitApplyDy 离职记录动态对象
     */
    private void sendQuitRollbackActionMessage(DynamicObject quitApplyDy) {
        // Builds one parameter map of the affaction, person, employee, depemp and cmpemp ids and
        // publishes it as an action message with the quit-rollback action id.
        Map<String, Object> paramsInfo = new HashMap<>(2);
        paramsInfo.put("affaction", quitApplyDy.getLong("affaction.id"));
        //人员
        paramsInfo.put("person", quitApplyDy.getLong("person.id"));
        //员工
        paramsInfo.put("employee", quitApplyDy.getLong("employee.id"));
        paramsInfo.put("depemp", quitApplyDy.getLong("depemp_id"));
        paramsInfo.put("cmpemp", quitApplyDy.getLong("cmpemp.id"));
        // 消息ID
        String msgNumber = String.format("%s_%s", quitApplyDy.getString("id"), System.currentTimeMillis());
        // Locale.ROOT keeps the formatting independent of the default locale; the bill number
        // fills the %s placeholder.
        String title = String.format(Locale.ROOT, ResManager.loadKDString("离职单据撤回（编号：%s）。",
                        "QuitRevokePlugin_1", "hr-htm-formplugin"),
                quitApplyDy.getString("billno"));
        MessagePublisher.sendActionMessage(msgNumber, "MP20230629001090", title,
                ActionMessageConstants.ACTION_ID_QUIT_ROLLBACK, Lists.newArrayList(paramsInfo));
    }

    /**
     * Returns the ids the opener passed in pkIds; a missing value or any other type gives an empty
     * list. The cast is unchecked, so the list elements are taken to be Long.
     */
    private List<Long> getPkIds() {
        List<Long> results = Lists.newArrayList();
        Object pkIds = this.getView().getFormShowParameter().getCustomParam("pkIds");
        if (pkIds instanceof List) {
            results = (List<Long>)pkIds;
        }
        return results;
    }
}
