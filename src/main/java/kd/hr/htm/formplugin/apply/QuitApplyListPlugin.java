/*
 * Drives the quit-application list: it intercepts the list submit and revoke operations, runs the
 * batch validators, and then either runs the real operation through OperationServiceImpl or asks
 * the user first. A single bill gets an error notification or a confirm box, and several bills get
 * a modal summary page. Batch acceptance (list_termination) is handed to one shared
 * QuitTerminatinFormService in three places: before the operation, after it, and when its child
 * page closes. Filter defaults come from the show parameters, either a jump with quitstatus and
 * org ids or a work-calendar entry. The page cache carries "org_cache" from setFilter and the bill
 * id waiting for submit confirmation between commitQuitApply and confirmCallBack.
 */
package kd.hr.htm.formplugin.apply;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.htm.business.domain.repository.CommonRepository;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyListService;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.business.domain.service.worktable.IWorkTableServiceHelper;
import kd.hr.htm.common.enums.QuitApplySubmitTypeEnum;
import kd.hr.htm.common.enums.QuitApplyTypeEnum;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * 离职申请列表界面
 */
public class QuitApplyListPlugin extends HRDataBaseList {
    /**
     * 离职申请（可感知）
     */
    private final static String OP_DONOTHING_APPLY = "donothing_apply";
    /**
     * 快速离职申请（可感知）
     */
    private final static String OP_DONOTHING_QUICK = "donothing_quick";
    /**
     * 提交（不可感知）
     */
    private final static String OP_DONOTING_SUBMITLIST = "donoting_submitlist";
    /**
     * confirmcallback回调，确认提交
     */
    private final static String CALLBACK_SUBMIT = "callback_submit";
    /**
     * 撤销（不可感知）
     */
    private final static String OP_DONOTHING_UNSUBMITLIST = "donothing_unsubmitlist";
    /**
     * 离职受理批量处理服务对象
     */
    private static final QuitTerminatinFormService quitTerminatinBatchService = new QuitTerminatinFormService();
    /**
     * 受理（批量操作）
     */
    private static final String OP_LIST_TERMINATION = "list_termination";
    /**
     * 提交提示页面标识
     */
    private static final String PAGE_HTM_MULCOMMITCONFIRM = "htm_mulcommitconfirm";
    /**
     * 撤销提示页面标识
     */
    private static final String PAGE_HTM_MULUNCOMMITCONFIRM = "htm_muluncommitconfirm";
    /**
     * confirmcallback回调，确认撤销
     */
    private final static String CALLBACK_UNSUBMIT = "callback_unsubmit";

    /**
     * The submit and revoke keys are cancelled so the bound platform operation never runs; this
     * plugin does the work itself. list_termination is not cancelled here, and the batch service's
     * validator decides whether it goes on.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (OP_DONOTING_SUBMITLIST.equals(operateKey)) {
            args.setCancel(true);
            // The platform operation is already cancelled, so submission happens only through
            // handleSubmit, which invokes "real_submit" directly or after a confirm.
            commitQuitApply();
        }
        if (OP_DONOTHING_UNSUBMITLIST.equals(operateKey)) {
            args.setCancel(true);
            unsubmitQuitApplyBeforeConfirm();
        }
        // These are separate if statements rather than else-if, but the keys differ, so at most
        // one branch runs for any operation.
        if (OP_LIST_TERMINATION.equals(operateKey)) {
            quitTerminatinBatchService.callValidatorBeforeDoOperation(args, operateKey, this);
        }
    }

    /**
     * "org_cache" is dropped on every closed callback, whatever child page closed; only
     * list_termination return data is passed on, and only when it is non-null.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        //删除离职申请列表，过滤条件中的组织默认值
        this.getView().getPageCache().remove("org_cache");

        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        if (returnData != null) {
            if (OP_LIST_TERMINATION.equals(actionId)) {
                quitTerminatinBatchService.doOperationClosedCallBack(returnData, actionId, this);
            }
        }
    }

    /**
     * The block below runs only when a quitstatus custom parameter is present, and each parameter
     * is cast to String. addWorkCalendarSourceFilter runs afterwards and always, so on a calendar
     * entry (source "1") its values win: a quitstatus default set here is cleared again, and
     * billstatus becomes D, B, C.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (customParams.get("quitstatus") != null) {
            String quitstatus = (String) customParams.get("quitstatus");
            String affiliateAdminorgStr = (String) customParams.get("baffiliateadminorg");
            String orgStr = (String) customParams.get("org");

            List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
            Iterator<FilterColumn> iterator = commonFilterColumns.iterator();
            while (iterator.hasNext()) {
                FilterColumn filterColumn = iterator.next();
                String fieldName = filterColumn.getFieldName();
                if ("quitstatus".equals(fieldName)) {
                    filterColumn.setDefaultValue(quitstatus);
                }
                if ("baffiliateadminorg.name".equals(fieldName)) {
                    // The adminorg and org parameters are strings of ids that
                    // setMulBaseDataDefaltFilter splits into a list; an empty result clears the
                    // column's default.
                    setMulBaseDataDefaltFilter(filterColumn, "haos_adminorghr", affiliateAdminorgStr);
                }
                if ("org.name".equals(fieldName)) {
                    setMulBaseDataDefaltFilter(filterColumn, "bos_org", orgStr);
                }
                if ("billstatus".equals(fieldName)) {
                    // 从【工作台-离职】列表跳转到此列表时，单据状态过滤条件值清空，例如，从B(审核中)跳转过来，
                    // 默认过滤条件也是"审核中"，此时要将过滤条件清除
                    filterColumn.setDefaultValue(null);
                }
            }
        }
        addWorkCalendarSourceFilter(args);
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // By De Morgan, a row is kept when it is not an EMP-type application or its billstatus is
        // not "A", so only EMP applications in status "A" are hidden from the list.
        QFilter empFilter = new QFilter("applytype", "!=", QuitApplyTypeEnum.EMP.getName());
        empFilter.or(new QFilter("billstatus", "!=", "A"));
        setFilterEvent.getQFilters().add(empFilter);

        //将所选的组织,存储过滤条件,受理时会用到
        IPageCache pageCache = this.getView().getPageCache();
        // The cache is reset on every filter pass, so a stale organisation never survives a change
        // to the main org filter.
        pageCache.put("org_cache", null);// 默认清空
        QFilter mainOrgFilter = setFilterEvent.getMainOrgQFilter();
        if (mainOrgFilter != null) {
            Object value = mainOrgFilter.getValue();
            // Only a list with exactly one value is cached, stored as List.toString(); for a
            // single id 123 that gives "[123]". Zero or several selected orgs leave the entry
            // empty.
            if (value instanceof List && ((List<?>) value).size() == 1) {
                pageCache.put("org_cache", value.toString());
            }
        }
    }

    /**
     * Runs only when there is a successful operation result. The apply and quick keys open a blank
     * new form of the matching type, and termination lets the batch service refresh the list.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            String operateKey = args.getOperateKey();
            switch (operateKey) {
                case OP_DONOTHING_APPLY:
                    QuitPageUtils.showNewAddPage(this.getView(), "htm_quitapply",
                            ResManager.loadKDString("新增代离职申请", "QuitApplyListPlugin_1", "hr-htm-formplugin", new Object[0]));
                    break;
                case OP_DONOTHING_QUICK:
                    QuitPageUtils.showNewAddPage(this.getView(), "htm_quitapplyfast",
                            ResManager.loadKDString("新增快速离职申请", "QuitApplyListPlugin_2", "hr-htm-formplugin", new Object[0]));
                    break;
                case OP_LIST_TERMINATION:
                    quitTerminatinBatchService.refreshAfterDoOperation(args, this);
                    break;
            }
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Revoke goes on only when the user answers Yes, and it then validates the current
        // selection again before doing anything.
        if (CALLBACK_UNSUBMIT.equals(messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            unsubmitQuitApplyAfterConfirm();
        } else if (CALLBACK_SUBMIT.equals(messageBoxClosedEvent.getCallBackId())) {
            // The cached id is read and then removed whatever the answer, so a cancelled confirm
            // leaves no pending id for a later callback.
            Long id = HRJSONUtils.getLongValOfCustomParam(getPageCache().get(CALLBACK_SUBMIT));
            getPageCache().remove(CALLBACK_SUBMIT);
            if (id != null && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                // Only the one bill that was shown in the confirm text is submitted.
                handleSubmit(new Long[]{id});
            }
        }
    }

    /**
     * 超链接点击事件
     *
     * @param args 参数
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Clicking the name column cancels the default open and opens the form that fits the
        // bill's applytype.
        if ("name".equals(args.getFieldName())) {
            args.setCancel(true);
            showQuitApplyPage();
        }
    }

    /**
     * 提交
     *
     * @param ids
     */
    private void handleSubmit(Object[] ids) {
        // Invokes "real_submit" on htm_quitapply with the current app id as "currbizappid". The
        // list is refreshed whether the call succeeds or fails.
        OperationServiceImpl operationService = new OperationServiceImpl();
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
        OperationResult operationResult = operationService.localInvokeOperation("real_submit", "htm_quitapply", ids, operateOption);
        if (operationResult.isSuccess()) {
            this.getView().showSuccessNotification(ResManager.loadKDString("提交成功", "QuitApplyListPlugin_4", "hr-htm-formplugin", new Object[0]));
        } else {
            ValidateResultCollection validateResult = operationResult.getValidateResult();
            // When the validate result, its error list or its message is empty, the operation's
            // own message is shown; otherwise only the first error info of the first validate
            // error is shown.
            if (ObjectUtils.isEmpty(validateResult) || ObjectUtils.isEmpty(validateResult.getValidateErrors())
                    || ObjectUtils.isEmpty(validateResult.getMessage())) {
                this.getView().showErrorNotification(operationResult.getMessage());
            } else {
                this.getView().showErrorNotification(validateResult.getValidateErrors().get(0).getAllErrorInfo().get(0).toString());
            }
        }
        ((IListView) this.getView()).refresh();
    }

    /**
     * 打开离职申请单
     */
    private void showQuitApplyPage() {
        // The focused row is read again from the repository, so a bill deleted since the list
        // loaded gives a "does not exist" notice instead of opening a page.
        DynamicObject dy = QuitApplyHelper.getInstance().queryOne("name,applytype", HRJSONUtils.getLongValOfCustomParam(this.getFocusRowPkId()));
        if (dy == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("当前单据不存在。", "QuitApplyListPlugin_10", "hr-htm-formplugin", new Object[0]));
            return;
        }

        String applyType = dy.getString("applytype");
        // The caption defaults to the proxy-application text. QUICK and EMP types replace it, and
        // any other applytype keeps the default.
        String caption = MessageFormat.format(ResManager.loadKDString("代离职申请-{0}", "QuitApplyListPlugin_3", "hr-htm-formplugin", new Object[0]), dy.getString("name"));
        if (QuitApplyTypeEnum.QUICK.getName().equals(applyType)) {
            caption = MessageFormat.format(ResManager.loadKDString("快速离职申请-{0}", "QuitApplyListPlugin_11", "hr-htm-formplugin", new Object[0]), dy.getString("name"));
        } else if (QuitApplyTypeEnum.EMP.getName().equals(applyType)) {
            caption = MessageFormat.format(ResManager.loadKDString("员工离职申请-{0}", "QuitApplyListPlugin_12", "hr-htm-formplugin", new Object[0]), dy.getString("name"));
        }
        // getBillFormId queries the same bill a second time; only QUICK opens htm_quitapplyfast,
        // and EMP and every other type open htm_quitapply.
        QuitPageUtils.showPage(this.getView(), getBillFormId(this.getFocusRowPkId()), this.getFocusRowPkId(), caption, new HashMap<>());
    }

    /**
     * 根据ID获取页面标识
     *
     * @param pkId
     * @return
     */
    private String getBillFormId(Object pkId) {
        // The key is cast straight to Long, which expects the list's primary keys to be Long
        // values.
        DynamicObject quitApplyDy = QuitApplyHelper.getInstance().queryOne("applytype", (Long) pkId);
        if (QuitApplyTypeEnum.QUICK.getName().equals(quitApplyDy.getString("applytype"))) {
            return "htm_quitapplyfast";
        }
        return "htm_quitapply";
    }

    /**
     * 提交
     */
    private void commitQuitApply() {

        // 检测数据
        ListSelectedRowCollection listSelectedData = this.getSelectedRows();
        // The bills are loaded sorted by contract end date, quit status, bill status and id, and
        // that order is what the validator and the summary export see.
        Object[] primaryKeyValues = listSelectedData.getPrimaryKeyValues();

        // 基础数据，用于校验
        DynamicObject[] quitBills = QuitApplyHelper.getInstance().queryWithOrder("auditstatus,person,personnumber,name,headsculpture,org,quitstatus," +
                        "submitdate,submiter,billstatus,contractenddate,applytype,employee,managescope,depemp,affaction,cmpemp",
                new QFilter[]{new QFilter("id", "in", primaryKeyValues)}, "contractenddate,quitstatus,billstatus,id asc");

        // The validator fills both maps keyed by Integer. An errorLog tuple with item1 FALSE is a
        // blocking error. A perChgLog entry carries text shown as "already has …" in the confirm.
        Map<Integer, Tuple<Boolean, String>> errorLog = Maps.newHashMapWithExpectedSize(quitBills.length);
        Map<Integer, String> perChgLog = Maps.newHashMapWithExpectedSize(quitBills.length);
        IQuitApplyValidateService.getInstance().batchSubmitValidate(quitBills, errorLog, perChgLog, QuitApplySubmitTypeEnum.SUBMIT);

        // 未校验提交数据直接提交
        if (errorLog.size() + perChgLog.size() == 0) {
            handleSubmit(primaryKeyValues);
        } else {
            // 提交信息确认及错误提示

            if (quitBills.length == 1) { //单条提交
                // With one bill the validator's entries are read at key 0. A blocking error wins
                // over a person-change note; otherwise the id is cached and a confirm names the
                // employee and the change, and confirmCallBack then submits it.
                if (errorLog.size() > 0 && Boolean.FALSE.equals(errorLog.get(0).item1)) {
                    this.getView().showErrorNotification(errorLog.get(0).item2);
                } else if (perChgLog.size() > 0) {
                    this.getPageCache().put(CALLBACK_SUBMIT, quitBills[0].getString("id"));
                    this.getView().showConfirm(MessageFormat.format(ResManager.loadKDString("检测到{0}已有{1}，是否继续？", "QuitApplyFastPlugin_0", "hr-htm-formplugin", new Object[0]), quitBills[0].getString("name"), perChgLog.get(0)),
                            MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CALLBACK_SUBMIT, this));
                }
            } else { // 多条提交
                // With several bills nothing is submitted here; the modal summary page shows the
                // counts and an export of what the validator found.
                showMulCommitConfirmPage(quitBills, errorLog, perChgLog);

            }
        }
    }

    /**
     * 校验选中的离职申请单是否允许撤销
     */
    private void unsubmitQuitApplyBeforeConfirm() {
        // A single selected bill that fails validation is stopped with its error. Several bills
        // always get the confirm box, even with errors, because validation runs again after the
        // user confirms.
        Object[] primaryKeyValues = this.getSelectedRows().getPrimaryKeyValues();

        DynamicObject[] quitBills = QuitApplyHelper.getInstance().query("billstatus,person,personnumber,name,headsculpture,org,quitstatus,applytype",
                new QFilter[]{new QFilter("id", "in", primaryKeyValues)});

        Map<Integer, String> errorlog = Maps.newHashMapWithExpectedSize(quitBills.length);
        IQuitApplyValidateService.getInstance().batchUnSubmitValidate(quitBills, errorlog, this.getView().getFormShowParameter().getAppId());

        if (primaryKeyValues.length == 1 && !errorlog.isEmpty()) {
            this.getView().showErrorNotification(errorlog.get(0));
        } else {
            //撤销确认
            this.getView().showConfirm(
                    ResManager.loadKDString("选中的数据撤销后，将终止全部离职流程或回到“暂存”状态，是否继续？",
                            "QuitApplyListPlugin_5", "hr-htm-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CALLBACK_UNSUBMIT, this));
        }
    }

    /**
     * 撤销
     */
    private void unsubmitQuitApplyAfterConfirm() {
        // The selection is re-read and re-validated after the confirm, and the operation runs only
        // when no bill has an error, so one bad bill in a batch blocks the whole revoke.
        Object[] primaryKeyValues = this.getSelectedRows().getPrimaryKeyValues();

        DynamicObject[] quitBills = QuitApplyHelper.getInstance().query("billstatus,person,personnumber,name,headsculpture,org,quitstatus,applytype",
                new QFilter[]{new QFilter("id", "in", primaryKeyValues)});

        Map<Integer, String> errorlog = Maps.newHashMapWithExpectedSize(quitBills.length);
        IQuitApplyValidateService.getInstance().batchUnSubmitValidate(quitBills, errorlog, this.getView().getFormShowParameter().getAppId());

        if (errorlog.isEmpty()) {
            //撤销校验通过，再次执行撤销操作
            OperationServiceImpl operationService = new OperationServiceImpl();
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
            OperationResult operationResult = operationService.localInvokeOperation("unsubmit", "htm_quitapply", primaryKeyValues, operateOption);
            if (operationResult.isSuccess()) {
                this.getView().showSuccessNotification(ResManager.loadKDString("撤销成功", "QuitApplyListPlugin_6",
                        "hr-htm-formplugin", new Object[0]));
            } else {
                // On failure the first error or validate info is shown, or the operation message
                // when there is none.
                List<IOperateInfo> validateResult = operationResult.getAllErrorOrValidateInfo();
                if (validateResult == null || validateResult.size() == 0) {
                    this.getView().showErrorNotification(operationResult.getMessage());
                } else {
                    this.getView().showErrorNotification(validateResult.get(0).getMessage());
                }
            }
            // The refresh is sent to the client after either outcome, so a partly applied revoke
            // still shows up in the list.
            this.getView().invokeOperation("refresh");
            this.getView().sendFormAction(this.getView());
        } else {

            if (quitBills.length == 1) { //单条不能撤销
                // A lone failing bill gets its error at key 0; a batch gets the summary page
                // instead.
                this.getView().showErrorNotification(errorlog.get(0));
            } else {
                showMulUncommitConfirmPage(quitBills, errorlog);
            }
        }
    }

    /**
     * 多条记录提交确认提示
     *
     * @param quitBills
     * @param errorLog
     * @param perChgLog
     */
    private void showMulCommitConfirmPage(DynamicObject[] quitBills, Map<Integer, Tuple<Boolean, String>> errorLog,
                                          Map<Integer, String> perChgLog) {
        // Builds the counts for the commit summary page. For 5 bills with errorLog {0: FALSE, 2:
        // TRUE} and perChgLog keys {0, 2, 3}: errorNumber is 1; bill 0 is left out of perChgNumber
        // because it already failed, giving 2; coincidentlabel is 5 - 1 = 4.
        Map<String, Object> params = new HashMap<>(8);
        int errorNumber = 0;
        for (Map.Entry<Integer, Tuple<Boolean, String>> entry : errorLog.entrySet()) {
            // Only tuples flagged FALSE count as failures; TRUE entries still count as passing
            // bills.
            if (Boolean.FALSE.equals(entry.getValue().item1)) {
                errorNumber++;
            }
        }
        int perChgNumber = 0;
        for (Integer index : perChgLog.keySet()) {
            Tuple<Boolean, String> errorInfo = errorLog.get(index);
            // A bill with a blocking error is not counted a second time as a person change.
            if (errorInfo != null && !errorInfo.item1) {
                continue;
            }
            perChgNumber++;
        }
        params.put("sumlabel", quitBills.length);
        params.put("incongruentlabel", errorNumber);
        params.put("perchglabel", perChgNumber);
        params.put("coincidentlabel", quitBills.length - errorNumber);
        params.put("filename", ResManager.loadKDString("提交确认数据", "QuitApplyListPlugin_7", "hr-htm-formplugin", new Object[0]));
        params.put("headDataList", IQuitApplyListService.getInstance().initCommitConfirmExcelHead());
        params.put("exportDataList", IQuitApplyListService.getInstance().initCommitConfirmExportData(quitBills, errorLog, perChgLog));
        QuitPageUtils.showFormViewOfModal(this.getView(), PAGE_HTM_MULCOMMITCONFIRM, params);
    }

    /**
     * 多条记录撤销确认提示
     *
     * @param quitBills
     * @param errorlog
     */
    private void showMulUncommitConfirmPage(DynamicObject[] quitBills, Map<Integer, String> errorlog) {
        // Here every errorlog entry counts as a failure. For 4 bills with 1 entry the page shows
        // sum 4, failed 1, passed 3.
        Map<String, Object> params = new HashMap<>(8);
        params.put("sumlabel", quitBills.length);
        params.put("incongruentlabel", errorlog.size());
        params.put("coincidentlabel", quitBills.length - errorlog.size());
        params.put("filename", ResManager.loadKDString("撤销确认数据", "QuitApplyListPlugin_8", "hr-htm-formplugin", new Object[0]));
        params.put("headDataList", IQuitApplyListService.getInstance().inituncommitConfirmExcelHead());
        params.put("exportDataList", IQuitApplyListService.getInstance().inituncommitConfirmExportData(quitBills, errorlog));
        QuitPageUtils.showFormViewOfModal(this.getView(), PAGE_HTM_MULUNCOMMITCONFIRM, params);
    }

    /**
     * 终止
     */
    private void handleTermination() {
        // Opens the htm_termquitapply modal and passes the selected primary keys as "pkIds".
        Object[] primaryKeyValues = this.getSelectedRows().getPrimaryKeyValues();
        QuitPageUtils.showFormViewOfModal(this.getView(), "htm_termquitapply", ImmutableMap.of("pkIds", primaryKeyValues));
    }

    /**
     * 设置多基础数据过滤条件默认值
     *
     * @param filterColumn 待设置过滤条件默认值的字段
     */
    private void setMulBaseDataDefaltFilter(FilterColumn filterColumn, String basedataFormId, String basedataIdsStr) {
        // The column is expected to be a CommonBaseDataFilterColumn. Ids already among its combo
        // items are selected as they are. The rest are loaded from basedataFormId, added as new
        // items captioned with their name, and selected too. For ids [10, 20] where only "10" is
        // listed, 20 is queried; if it is found, the defaults become ["10", "20"], and if not, 20
        // is dropped.
        List<Long> basedataIdList = IWorkTableServiceHelper.getInstance().getMulBaseDataIdListByStr(basedataIdsStr);
        if (basedataIdList == null || basedataIdList.size() == 0) {
            filterColumn.setDefaultValue(null);
            return;
        }
        List<Object> defaultValues = filterColumn.getDefaultValues();
        // The list returned by the column is changed in place, so clearing it drops any defaults
        // set earlier before the new ids are added.
        defaultValues.clear();
        List<ComboItem> comboItems = ((CommonBaseDataFilterColumn) filterColumn).getComboItems();
        List<Long> notExistComboItems = new ArrayList<>();
        for (Long basedataId : basedataIdList) {
            //判断当前基础数据值是否已存在于下拉选项中
            Boolean existComboItemFlag = Boolean.FALSE;
            for (ComboItem comboItem : comboItems) {
                String value = comboItem.getValue();
                // Matching is by string value, so each id is compared as its decimal text with the
                // item's value.
                if (HRStringUtils.equals(String.valueOf(basedataId), value)) {
                    defaultValues.add(value);
                    existComboItemFlag = Boolean.TRUE;
                    break;
                }
            }
            if (!existComboItemFlag) {
                notExistComboItems.add(basedataId);
            }
        }

        DynamicObject[] dynamicObjects = CommonRepository.queryDynamicObjects(basedataFormId, "name",
                new QFilter[]{new QFilter("id", "in", notExistComboItems)});
        for (DynamicObject dynamicObject : dynamicObjects) {
            Long basedataId = dynamicObject.getLong("id");
            ComboItem comboItem = new ComboItem();
            comboItem.setValue(String.valueOf(basedataId));
            comboItem.setCaption(new LocaleString(dynamicObject.getLocaleString("name").getLocaleValue()));
            comboItems.add(comboItem);
            defaultValues.add(String.valueOf(basedataId));
        }
    }

    /**
     * 从工作日历进入时，按合同到期日和单据状态设置默认过滤条件
     *
     * @param args
     */
    private void addWorkCalendarSourceFilter(FilterContainerInitArgs args) {
        // Runs only when the "source" parameter is exactly "1"; for any other value the filters
        // set earlier are left alone.
        String source = (String) this.getView().getFormShowParameter().getCustomParam("source");
        if (!"1".equals(source)) {
            return;
        }
        String contratEndDateStr = (String) this.getView().getFormShowParameter().getCustomParam("contractenddate");
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        Iterator<FilterColumn> iterator = commonFilterColumns.iterator();
        while (iterator.hasNext()) {
            FilterColumn filterColumn = iterator.next();
            String fieldName = filterColumn.getFieldName();
            if ("contractenddate".equals(fieldName)) {
                List<Object> commonFilterValue = new ArrayList<>(16);
                // The same date is used as both start and end of the range, so the list opens on
                // contracts ending on that one day.
                commonFilterValue.add(contratEndDateStr);
                commonFilterValue.add(contratEndDateStr);
                filterColumn.setDefaultValues(commonFilterValue);
            }
            if ("quitstatus".equals(fieldName)) {
                filterColumn.setDefaultValue(null);
            }
            if ("billstatus".equals(fieldName)) {
                List<Object> defaultValues = filterColumn.getDefaultValues();
                defaultValues.clear();
                // The earlier defaults are cleared first, so only D, B and C stay selected.
                defaultValues.addAll(Arrays.asList("D","B","C"));
            }
        }
    }
}
