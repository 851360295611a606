/*
 * Form plugin behind the quit-application bill editor. It does four jobs: it registers F7 (lookup)
 * guards, fills header labels and panel visibility when data binds, reacts to field edits through
 * a chain of handlers, and turns a "donothing" submit into a checked "real_submit". On field
 * edits, the handlers insist that a business action (affaction) and a quitting person are chosen
 * before most other fields. Page-cache keys made of "cache_change" plus a field name let an edit
 * skip that check once after the plugin itself has reset the field. A submit runs in this order:
 * donothing_submit succeeds, a person-change validation may ask the user to confirm, then
 * real_submit is invoked and the modify lock is released.
 */
package kd.hr.htm.formplugin.apply;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.business.domain.service.hpfs.IHpfsDataDomainService;
import kd.hr.htm.common.enums.PerChgStatusEnum;
import kd.hr.htm.common.enums.QuitApplyTypeEnum;
import kd.hr.htm.common.enums.QuitStatusEnum;
import kd.hr.htm.common.utils.DataMutexUtil;
import kd.hr.htm.formplugin.apply.helper.QuitApplyServicehelper;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * 离职申请和员工自助申请共用插件
 */
public class QuitApplyCommonPlugin extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

    private static final Log LOGGER = LogFactory.getLog(QuitApplyCommonPlugin.class);
    /**
     * Operation key that beforeDoOperation checks against the stored bill and that
     * afterDoOperation answers by opening the termination dialog.
     */
    private static final String OPERATE_TERMINATION = "donothing_termination";
    /**
     * No-op submit key: on success, afterDoOperation runs the person-change check and only then
     * invokes real_submit.
     */
    private static final String OPERATE_SUBMIT = "donothing_submit";
    private static final String OPERATE_SUBMITEFFECT = "donothing_submiteffect";
    /**
     * Callback id of the confirm box shown when the person-change check returns a warning;
     * confirmCallBack matches on it.
     */
    private static final String CALLBACK_SUBMIT = "callback_submit";
    /**
     * Substring looked for in the parent page's entity id to tell that the bill was opened from an
     * approval page.
     */
    private static final String PAGE_WF = "wf_approval";
    private static final String PANEL_RIGHT = "rightpanel";
    private static final String PANEL_TITLE = "titlepanel";
    private static final String PANEL_CONTENT = "contentpanelflex";
    private static final String PANEL_PERSON = "panel_person";
    private static final String PANEL_QUIT_INFO = "panel_quitinfo";
    private static final String PANEL_APPLY = "panel_apply";
    private static final String PANEL_APPLY_MANAGE = "panel_applymanage";
    private static final String PANEL_PERSONNEL_MANAGE = "panel_personnelmanage";
    private static final String PANEL_ATTACHMENT = "attachmentPanel";
    private static final String VIEW_FLOWCHART = "viewflowchart";
    private static final String PAGE_HTM_QUIT_APPLY = "htm_quitapply";
    /**
     * Operation keys after whose success the view is refreshed.
     */
    private static final Set<String> REFRESH_SET;
    /**
     * Fields that may be edited before a quitting person is chosen: the action-stage fields plus
     * person and ermanfile.
     */
    private static final Set<String> CHANGE_SET;
    /**
     * Fields that may be edited before a business action is chosen.
     */
    private static final Set<String> CHANGE_SET_AFFA;
    /**
     * Page-cache key that is absent on a fresh page, "true" while new-bill defaults are pending,
     * and "false" once they are applied.
     */
    private static final String FIRST = "first";
    /**
     * Operation keys for which beforeDoOperation resolves the post-quit labor relation status.
     */
    private static final List<String> VALID_AFFACTION_OP_KEYS;
    /**
     * Prefix joined with a field name to mark that the next non-null change of that field skips
     * the selection guard once.
     */
    private static final String CACHE_CHANGE = "cache_change";

    static {
        Set<String> set = Sets.newHashSet();
        set.add("submit");
        set.add("unsubmit");
        set.add("submiteffect");
        set.add("save");
        set.add("real_submit");
        REFRESH_SET = Collections.unmodifiableSet(set);

        Set<String> affaFields = Sets.newHashSet();
        affaFields.add("org");
        affaFields.add("billno");
        affaFields.add("affaction");
        CHANGE_SET_AFFA = Collections.unmodifiableSet(affaFields);

        // Built after CHANGE_SET_AFFA because it copies that set; swapping the order would leave
        // the action fields out.
        Set<String> changeFields = Sets.newHashSet();
        changeFields.addAll(CHANGE_SET_AFFA);
        changeFields.add("person");
        changeFields.add("ermanfile");
        CHANGE_SET = Collections.unmodifiableSet(changeFields);

        //需要校验业务动作的操作
        VALID_AFFACTION_OP_KEYS = new ArrayList<>(4);
        VALID_AFFACTION_OP_KEYS.add("save");
        VALID_AFFACTION_OP_KEYS.add(OPERATE_SUBMIT);
        VALID_AFFACTION_OP_KEYS.add(OPERATE_SUBMITEFFECT);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Controls are looked up by key and null-checked because a layout may lack some of them.
        // All three lookups then go through beforeF7Select.
        BasedataEdit quitapplierEdit = this.getView().getControl("quitapplier");
        BasedataEdit ermanfileEdit = this.getView().getControl("ermanfile");
        BasedataEdit affactionEdit = this.getView().getControl("affaction");
        if (ermanfileEdit != null) {
            ermanfileEdit.addBeforeF7SelectListener(this);
        }
        if (quitapplierEdit != null) {
            quitapplierEdit.addBeforeF7SelectListener(this);
        }
        if (affactionEdit != null) {
            affactionEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // Defaults are applied only when the page opens in add-new status, not when an existing
        // bill is opened.
        OperationStatus pageStatus = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.ADDNEW.compareTo(pageStatus) == 0) {
            IDataModel model = this.getModel();
            DynamicObject billDy = model.getDataEntity();
            // Runs before the self-service return below, so the hrbu fields are cleared for both
            // application types.
            clearDefaultOrg(model, billDy);
            /** ermanfile字段为必录项 **/
            FieldEdit ermanFile = this.getControl("ermanfile");
            if (ermanFile != null) {
                ermanFile.setMustInput(true);
            }
            // Self-service applications return here and never get an org default from the parent
            // page.
            String applyType = billDy.getString("applytype");
            if (QuitApplyTypeEnum.EMP.getName().equals(applyType)) {
                return;
            }
            //没有设置任何缓存
            IPageCache pageCache = this.getView().getPageCache();
            // The key is set to "true" only when absent, and is set to "false" at the end. Because
            // of this, the parent's org is copied at most once per page cache.
            String first = pageCache.get(FIRST);
            if (first == null) {
                pageCache.put(FIRST, "true");
            }
            // 如果通过离职共享服务入口新增，则跳过后续的组织默认值处理
            String sourceSSCMenu = (String) this.getView().getFormShowParameter().getCustomParam("sourceSSCMenu");
            LOGGER.info("QuitApplyCommonPlugin.appId={}", sourceSSCMenu);
            // Boolean.parseBoolean is true only for "true" (any case), so any other non-empty
            // value still falls through to the org defaulting.
            if (HRStringUtils.isNotEmpty(sourceSSCMenu) && Boolean.parseBoolean(sourceSSCMenu)) {
                return;
            }
            IFormView parentView = this.getView().getParentView();
            // The parent caches its selected orgs as a JSON array of ids. Only the first is used,
            // so "[101,202]" sets org to 101.
            if (parentView != null && "true".equals(pageCache.get(FIRST))) {
                String org = parentView.getPageCache().get("org_cache");
                if (org != null) {
                    JSONArray orgIds = JSON.parseArray(org);
                    model.setValue("org", orgIds.toJavaList(Long.class).get(0));
                }
            }
            pageCache.put(FIRST, "false");
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        IDataModel model = this.getModel();
        // The flag is read before the setValue calls below mark the model dirty. It is restored at
        // the end so that merely opening a bill does not count as an edit.
        boolean isChanged = model.getDataChanged();
        DynamicObject billDy = model.getDataEntity();
        // 设置表头信息
        setBillHead(billDy);
        //根据是否勾选“转黑名单”控制黑名单相关字段是否显示
        setBlackListFieldVisible();
        // Rounded half-up to one decimal place. For example, 3.25 becomes 3.3 and 3.24
        // becomes 3.2.
        model.setValue("companylen", billDy.getBigDecimal("companylen").setScale(1, BigDecimal.ROUND_HALF_UP));
        IFormView view = this.getView();
        // The personal card is built with the "pc" variant, the same one propertyChanged passes
        // when the person changes.
        QuitApplyServicehelper.initPersonalCard(view, billDy, "pc");
        //非员工自助申请时隐藏个人离职原因相关字段
        String applyType = billDy.getString("applytype");
        if (!QuitApplyTypeEnum.EMP.getName().equals(applyType)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"personreason", "personreasondetail", "personwhereabouts"});
        }
        // Compared with the bill's creator: when a self-service bill is opened by its own creator
        // outside a parent whose entity id starts with "wf_", the blacklist checkbox is hidden.
        Long userId = RequestContext.get().getCurrUserId();
        String parentPageId = view.getFormShowParameter().getParentPageId();
        if (!HRStringUtils.isEmpty(parentPageId)) {
            IFormView parentView = view.getViewNoPlugin(parentPageId);
            if (parentView != null) {
                if (QuitApplyTypeEnum.EMP.getName().equals(applyType)
                        && userId.equals(billDy.getLong("creator.id"))) {
                    if (!parentView.getEntityId().startsWith("wf_")) {
                        this.getView().setVisible(Boolean.FALSE, new String[]{"istoblacklist"});
                    }
                }
                String entityId = parentView.getEntityId();
                String billStatus = getModel().getDataEntity().getString("billstatus");
                if (!HRStringUtils.isEmpty(entityId)) {
                    //判断是否审批中打开
                    if (entityId.contains(PAGE_WF) && !HRStringUtils.equals(billStatus, "G")) {
                        // Opened from an approval page, the right and title panels are hidden for
                        // every bill status except "G".
                        view.setVisible(Boolean.FALSE, new String[]{PANEL_RIGHT, PANEL_TITLE});
                    }
                }
            }
        }
        //处理延期原因显示
        QuitApplyServicehelper.handleDelayReasonVisible(this.getView(), this.getModel());
        if (!isChanged) {
            model.setDataChanged(false);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String propertyName = evt.getProperty().getName();
        // Only the first entry of the change set is read, both for the new and the old value.
        Object newValue = evt.getChangeSet()[0].getNewValue();
        Object oldValue = evt.getChangeSet()[0].getOldValue();
        // The two guard handlers run first and may reset the field to null. Both use the same
        // cache key per field, so when the action guard rejects a value and sets the flag, the
        // person guard that follows in this call consumes the flag instead of checking.
        this.handleChangeBeforeSelectAffa(propertyName, newValue);
        this.handleChangeBeforeSelectPerson(propertyName, newValue);
        // The later handlers each return early unless propertyName is the field they handle, so
        // calling all of them on every change is cheap.
        this.handleBlackList(propertyName, newValue, evt);
        this.handleErmanfileChange(propertyName, newValue);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        QuitApplyServicehelper.handlePersonChange(model, view, propertyName, newValue, "pc");
        DynamicObject data = this.getModel().getDataEntity();
        QuitApplyServicehelper.handleLastworkdayChange(view, model, propertyName, newValue);
        // The last argument is true for every application type other than self-service.
        QuitApplyServicehelper.handleContractenddateChange(view, model, propertyName, newValue, !HRStringUtils.equals(data.getString("applytype"), QuitApplyTypeEnum.EMP.getName()));
        QuitApplyServicehelper.handleAaffiliateadminorgChange(model, propertyName, newValue);
        QuitApplyServicehelper.handleApplyDateChange(view, model, propertyName, newValue);
        QuitApplyServicehelper.emailCheck(this.getView(), propertyName, newValue, oldValue, false);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        // An archive (ermanfile) lookup needs an org first. Without one, the lookup is cancelled
        // with an error naming the org field; with one, the list is filtered to archives of that
        // org.
        if ("ermanfile".equals(fieldKey)) {
            DynamicObject org = this.getModel().getDataEntity().getDynamicObject("org");
            if (HRObjectUtils.isEmpty(org)) {
                IDataEntityProperty property = this.getModel().getProperty("org");
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择%s",
                        "QuitApplyCommonPlugin_6", "hr-htm-formplugin",
                        new Object[]{property.getDisplayName().getLocaleValue()}));
                evt.setCancel(true);
                return;
            }
            evt.addCustomQFilter(new QFilter("org", "=", org.getLong("id")));
        }
        // With ||, isSelectedPerson is not called once the action check fails, so at most one
        // error notification is shown per lookup.
        if (!isSelectAffa(fieldKey) || !isSelectedPerson(fieldKey)) {
            evt.setCancel(true);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate opSource = (FormOperate) args.getSource();
        String key = opSource.getOperateKey();
        if (HRStringUtils.equals(OPERATE_TERMINATION, key)) {
            checkTermination(args);
        } else if (HRStringUtils.equals(VIEW_FLOWCHART, key)) {
            DynamicObject data = this.getModel().getDataEntity();
            String entityId = this.getView().getEntityId();
            // The flowchart is tied to the entity number the bill's type belongs to. The default
            // view is cancelled and the other entity's chart is opened when page and type differ:
            // a self-service type on htm_quitapply, or an apply type on htm_quitapplyemp.
            if (HRStringUtils.equals(entityId, PAGE_HTM_QUIT_APPLY)) {
                if (HRStringUtils.equals(data.getString("applytype"), QuitApplyTypeEnum.EMP.getName())) {
                    args.setCancel(true);
                    WorkflowServiceHelper.viewFlowchartWithEntityNumber(this.getView().getPageId(), "htm_quitapplyemp",
                            data.getPkValue());
                }
            } else if (HRStringUtils.equals(entityId, "htm_quitapplyemp")) {
                if (HRStringUtils.equals(data.getString("applytype"), QuitApplyTypeEnum.APPLY.getName())) {
                    args.setCancel(true);
                    WorkflowServiceHelper.viewFlowchartWithEntityNumber(this.getView().getPageId(), PAGE_HTM_QUIT_APPLY,
                            data.getPkValue());
                }
            }
        }
        //保存、提交、提交生效操作
        if (VALID_AFFACTION_OP_KEYS.contains(key)) {
            // 事务变动类型
            DynamicObject affaction = this.getModel().getDataEntity().getDynamicObject("affaction");
            DynamicObject aLaborrelStatus = this.getModel().getDataEntity().getDynamicObject("alaborrelstatus");
            // Without an action there is nothing to check here; the operation's own checks run.
            if (affaction == null) {
                return;
            }
            long actionId = affaction.getLong("id");
            String entityNum = this.getView().getEntityId();
            String billStatus = this.getModel().getDataEntity().getString("billstatus");
            //员工自助申请在单据状态为A或G时不提示校验结果
            boolean empSave = "htm_quitapplyemp".equals(entityNum) && Arrays.asList("A", "G").contains(billStatus);
            //离职事务变动类型且离职后用工关系状态为空时，按规则取默认值或提示
            if (Boolean.TRUE.equals(affaction.getBoolean("isnewchgaction"))) {
                //校验离职后用工关系状态
                if (HRObjectUtils.isEmpty(aLaborrelStatus)) {
                    // Defaults come from the change-rule mapping for the action's id and the
                    // "laborrelstatus" target.
                    DynamicObjectCollection mapDefultValues = IHpfsDataDomainService.getInstance().gettNewChgRuleMapDefultValues(actionId, "laborrelstatus");
                    if (HRCollUtil.isEmpty(mapDefultValues) && !empSave) {
                        String msg = String.format(ResManager.loadKDString("离职后用工关系状态为空，请完善“%1$s”配置，请联系业务管理员处理，配置路径：“核心人力云>核心人事基础服务>基础资料>变动操作”。",
                                "QuitApplyCommonPlugin_8", "hr-htm-formplugin", new Object[0]), affaction.getString("name"));
                        this.getView().showErrorNotification(msg);
                        args.setCancel(true);
                        return;
                    }
                    // Exactly one default is written to the bill. None or several leave the field
                    // empty, and only a quiet self-service save then proceeds.
                    if (mapDefultValues.size() == 1) {
                        this.getModel().setValue("alaborrelstatus", mapDefultValues.get(0));
                    }
                    if (mapDefultValues.size() > 1 && !empSave) {
                        // Default names are joined with commas for the message, e.g. two matches
                        // "A" and "B" give "A,B".
                        String laborrelStatusNames = mapDefultValues.stream().map(i -> i.getString("name")).collect(Collectors.joining(","));
                        String msg = String.format(ResManager.loadKDString("该员工匹配到多条离职后的“用工关系状态”为“%1$s”的数据，请明确值输入。",
                                "QuitApplyCommonPlugin_7", "hr-htm-formplugin", new Object[0]), laborrelStatusNames);
                        this.getView().showErrorNotification(msg);
                        args.setCancel(true);
                    }
                }
            }
        }
    }

    /**
     * Back-fills the backup archive field from ermanfile when it is still empty after loading,
     * keeping the two in step, as handleErmanfileChange does on edits.
     */
    public void afterLoadData(EventObject event) {
        IDataModel model = this.getModel();
        if (model.getValue("b_ermanfile") == null) {
            model.setValue("b_ermanfile", model.getValue("ermanfile"));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();
        if (HRStringUtils.equals(OPERATE_TERMINATION, key)) {
            handleTermination();
        }
        IFormView view = this.getView();
        // Success needs a non-null result that reports success; a missing result counts as
        // failure.
        boolean isSuccess = afterDoOperationEventArgs.getOperationResult() != null
                && afterDoOperationEventArgs.getOperationResult().isSuccess();
        DynamicObject dy = this.getModel().getDataEntity();
        if (isSuccess && OPERATE_SUBMIT.equals(key)) {
            // The validation result map is keyed by person id, so the entry for this bill's person
            // is looked up.
            Map<Long, Tuple<String, String>> perChgResultMap = IQuitApplyValidateService.getInstance()
                    .perchgValidate(new DynamicObject[]{dy});
            Tuple<String, String> perChgResult = perChgResultMap.get(dy.getLong("person.id"));
            // A WARNING status asks the user to confirm, and real_submit waits for
            // confirmCallBack. Any other status submits at once, carrying the current app id as
            // "currbizappid".
            if (PerChgStatusEnum.WARNING.getStatus().equals(perChgResult.item1)) {
                this.getView().showConfirm(MessageFormat.format(ResManager.loadKDString("检测到{0}已有{1}，是否继续？", "QuitApplyCommonPlugin_5",
                        "hr-htm-formplugin", new Object[0]), dy.getString("name"),
                        perChgResult.item2), MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener(CALLBACK_SUBMIT, this));
            } else {
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
                view.invokeOperation("real_submit", operateOption);
            }
        }
        if (isSuccess && "save".equals(key)) {
            // After a successful save, the page switches to view status before the refresh below
            // reloads it.
            this.getView().setStatus(OperationStatus.VIEW);
        }
        if (isSuccess && REFRESH_SET.contains(key)) {
            view.invokeOperation("refresh");
        }
        if (isSuccess && "real_submit".equals(key)) {
            // 提交成功后释放单据修改锁
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // The modify lock is keyed by the bill id and the entity id, and is released only
            // after real_submit succeeds.
            DataMutexUtil.release(dataEntity.getString("id"), view.getEntityId(), "modify");
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // 回调方法
        if (CALLBACK_SUBMIT.equals(messageBoxClosedEvent.getCallBackId())) {
            // Only a Yes answer continues to real_submit. Cancelling leaves the bill as the
            // donothing_submit operation left it.
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("currbizappid", this.getView().getFormShowParameter().getAppId());
                this.getView().invokeOperation("real_submit", operateOption);
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        IFormView view = this.getView();
        String currentEntityId = view.getEntityId();
        String sourceSSCMenu = (String) this.getView().getFormShowParameter().getCustomParam("sourceSSCMenu");
        LOGGER.info("QuitApplyCommonPlugin.appId={}", sourceSSCMenu);
        // Pages opened from the shared-service entry close without touching their parent.
        if (HRStringUtils.isNotEmpty(sourceSSCMenu) && Boolean.parseBoolean(sourceSSCMenu)) {
            return;
        }
        // For every entity other than self-service, the parent is refreshed and the pending
        // actions are sent to it so the list shows the change.
        if (!HRStringUtils.equals(currentEntityId, "htm_quitapplyemp")) {
            IFormView parentView = view.getParentView();
            if (parentView != null) {
                parentView.invokeOperation("refresh");
                view.sendFormAction(parentView);
            }
        }
    }

    /**
     * 是否选择过离职人员
     *
     * @param name 字段 标识
     * @return false 还未选择
     */
    private boolean isSelectedPerson(String name) {
        // Fields in CHANGE_SET always pass. Others need a non-zero person id, and a failing check
        // shows the error itself, so callers only cancel or reset.
        if (CHANGE_SET.contains(name)) {
            return true;
        } else {
            DynamicObject billDy = this.getModel().getDataEntity();
            Long personId = billDy.getLong("person.id");
            if (personId != null && 0L != personId) {
                return true;
            } else {
                this.getView()
                        .showErrorNotification(ResManager.loadKDString("请先选择离职人员。", "QuitApplyCommonPlugin_0", "hr-htm-formplugin", new Object[0]));
                return false;
            }
        }
    }

    /**
     * 清理默认带出的组织
     *
     * @param model  数据模型
     * @param billDy 单据
     */
    private void clearDefaultOrg(IDataModel model, DynamicObject billDy) {
        Long personId = HRJSONUtils.getLongValOfCustomParam(billDy.get("person.id"));
        // The hrbu fields are cleared unless the person id parses to exactly 0, so a missing
        // (null) person also clears them.
        if (personId == null || 0L != personId) {
            model.setValue("bhrbu", null);
            model.setValue("ahrbu", null);
        }
    }

    /**
     * 设置表头信息
     *
     * @param billDy 单据
     */
    private void setBillHead(DynamicObject billDy) {
        // 新增
        OperationStatus pageStatus = this.getView().getFormShowParameter().getStatus();
        String suffix = "";
        // New bills write to a separate set of labels whose keys end in "add", e.g.
        // "lblcreatoradd" instead of "lblcreator".
        if (OperationStatus.ADDNEW.compareTo(pageStatus) == 0) {
            suffix = "add";
        }
        String creator = billDy.getString("creator.name");
        Date createTime = billDy.getDate("createtime");
        String blCreateTime = HRInteDateTimeUtil.formatDate(PAGE_HTM_QUIT_APPLY, "createtime", createTime);
        setLblText("lblcreator" + suffix, creator);
        setLblText("lblcreatetime" + suffix, blCreateTime);
        String billNo = billDy.getString("billno");
        // The bill-number label is left untouched while the number is empty, as on a new bill
        // before numbering.
        if (!HRStringUtils.isEmpty(billNo)) {
            setLblText("lblbillno" + suffix, billNo);
        }
        // New bills stop here: org, action, quit-status and type labels are filled only for
        // existing bills.
        if (OperationStatus.ADDNEW.compareTo(pageStatus) == 0) {
            return;
        }
        setLblText("lblorg", billDy.getString("org.name"));
        setLblText("lblaffaction", billDy.getString("affaction.name"));
        setQuitStatusInfo(billDy);

        // Suffix is always empty at this point because add-new pages returned above.
        QuitPageUtils.setLblText(this.getView(), "lblquittype" + suffix, QuitApplyTypeEnum.getDescription(billDy.getString("applytype")));
    }

    /**
     * 设置离职状态
     *
     * @param billDy 单据
     */
    private void setQuitStatusInfo(DynamicObject billDy) {
        String quitStatus = billDy.getString("quitstatus");
        // The status code is mapped through the enum's cache to get the label style and text,
        // which are then drawn with the "pc" variant.
        QuitStatusEnum quitStatusEnum = QuitStatusEnum.STATUS_CACHE.get(quitStatus);
        QuitPageUtils.createLabelAp(this.getView(), "lblquitstatus", quitStatusEnum.getStyle(),
                quitStatusEnum.getValue(), "pc");
        setFlexCollaspe(quitStatus);
    }

    /***
     * 终止流程后，卡片折叠
     ***/
    private void setFlexCollaspe(String quitStatus) {
        // Panels collapse only for terminated bills; every other status leaves the layout open.
        if (!QuitStatusEnum.TERMINATED.getStatus().equals(quitStatus)) {
            return;
        }
        collaspePanel(PANEL_PERSON);
        collaspePanel(PANEL_APPLY);
        collaspePanel(PANEL_APPLY_MANAGE);
        collaspePanel(PANEL_PERSONNEL_MANAGE);
        collaspePanel(PANEL_QUIT_INFO);
        // Unlike collaspePanel, the attachment panel is fetched and collapsed without a null
        // check.
        AttachmentPanel attachmentPanel = this.getControl(PANEL_ATTACHMENT);
        attachmentPanel.setCollapse(true);
    }

    /**
     * 折叠卡片
     *
     * @param key 卡片标识
     */
    private void collaspePanel(String key) {
        // Missing containers are skipped, so the same list of panel keys works on layouts that
        // lack some cards.
        Container container = this.getControl(key);
        if (container != null) {
            container.setCollapse(true);
        }
    }

    /**
     * 设置标签文本
     *
     * @param key         唯一标识
     * @param text        显示文本
     */
    private void setLblText(String key, String text) {
        // Missing labels are skipped, which lets setBillHead write both the plain and "add" label
        // sets without knowing which ones exist.
        Label label = this.getControl(key);
        if (label != null) {
            label.setText(text);
        }
    }

    //申请离职是否到离职人员黑名单
    private void handleBlackList(String propertyName, Object newValue, PropertyChangedArgs evt) {
        if (!HRStringUtils.equals("istoblacklist", propertyName)) {
            return;
        }

        DynamicObject billDy = this.getModel().getDataEntity();
        Map<String, IDataEntityProperty> allFields = this.getModel().getDataEntityType().getAllFields();
        long affactionId = billDy.getLong("affaction.id");
        long personId = billDy.getLong("person.id");
        // Until both an action and a person are chosen, the toggle is flagged as not a business
        // change and redrawn, and no blacklist fields are touched.
        if(affactionId == 0 || 0 == personId){
            billDy.getDataEntityState().setBizChanged(allFields.get("istoblacklist").getOrdinal(), false);
            this.getView().updateView("istoblacklist");
            return;
        }
		// A null value hides the blacklist fields and sets the operator to 0.
		if (null == newValue) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "toblacklistid", "toblacklistreasondes" });
            this.getView().getModel().setValue("toblacklistoperator", 0L);
			billDy.getDataEntityState().setBizChanged(allFields.get("toblacklistoperator").getOrdinal(), false);
			this.getView().updateView("toblacklistoperator");
			return;
		}
		FieldEdit fieldEdit = this.getView().getControl("toblacklistid");
		// Ticking shows the blacklist fields, makes the id required and records the current user
		// as operator. Unticking hides them and clears operator, id and reason.
		if (Boolean.TRUE.equals(newValue)) {
			this.getView().setVisible(Boolean.TRUE, new String[] { "toblacklistid", "toblacklistreasondes" });
			fieldEdit.setMustInput(true);
            this.getView().getModel().setValue("toblacklistoperator", RequestContext.get().getCurrUserId());
		} else {
			this.getView().setVisible(Boolean.FALSE, new String[] { "toblacklistid", "toblacklistreasondes" });
			fieldEdit.setMustInput(false);
            this.getView().getModel().setValue("toblacklistoperator", null);
            this.getView().getModel().setValue("toblacklistid", null);
            this.getView().getModel().setValue("toblacklistreasondes", null);
		}
		// The operator is filled by code, so its business-change flag is reset and the field
		// redrawn; the automatic value is not counted as a user edit.
		billDy.getDataEntityState().setBizChanged(allFields.get("toblacklistoperator").getOrdinal(), false);
		this.getView().updateView("toblacklistoperator");
	}

    private void checkTermination(BeforeDoOperationEventArgs args) {
        // State is re-read from storage by bill id rather than from the in-memory model, so checks
        // see changes made elsewhere since the page loaded.
        DynamicObject dy = QuitApplyHelper.getInstance().queryOne("id,auditstatus,billstatus,quitstatus", getModel().getDataEntity().getLong("id"));
        String billStatus = dy == null ? null : dy.getString("billstatus");
        String quitStatus = dy == null ? null : dy.getString("quitstatus");
        IFormView view = this.getView();
        String msg = null;
        boolean isPass = true;
        // An empty bill status, including a bill that was not found, is reported as deleted data.
        if (HRStringUtils.isEmpty(billStatus)) {
            msg = ResManager.loadKDString("数据已不存在，可能被其他人删除了。", "QuitApplyCommonPlugin_3",
                    "hr-htm-formplugin", new Object[0]);
            isPass = false;
        } else if (!QuitStatusEnum.PENDING.getStatus().equals(quitStatus)) {
            msg = ResManager.loadKDString("只可终止单据状态为“待离职”的单据。", "QuitApplyCommonPlugin_1",
                    "hr-htm-formplugin", new Object[0]);
            isPass = false;
        } else if (!IQuitApplyValidateService.getInstance().isProcessing(billStatus)
                && !"G".equals(billStatus)) {
            msg = ResManager.loadKDString("只可终止单据状态为“已提交/审批中/审批通过（待离职）/待重新提交”的单据。", "QuitApplyCommonPlugin_2",
                    "hr-htm-formplugin", new Object[0]);
            isPass = false;
        }
        if (!isPass) {
            view.showErrorNotification(msg);
            args.setCancel(true);
            // A failed check also refreshes the page so it shows the stored state that caused the
            // rejection.
            view.invokeOperation("refresh");
        }
    }

    private void handleChangeBeforeSelectAffa(String propertyName, Object newValue) {
        // Clearing the action also clears the person, since a person may only be chosen after an
        // action. Other fields cleared to null skip the guard.
        if (newValue == null) {
            if ("affaction".equals(propertyName)) {
                getModel().setValue("person", null);
            }
            return;
        }
        IPageCache cache = this.getPageCache();
        // A "1" flag makes this non-null change skip the guard once and removes the flag.
        if (HRStringUtils.equals("1", cache.get(CACHE_CHANGE + propertyName))) {
            cache.remove(CACHE_CHANGE + propertyName);
        } else {
            if (!this.isSelectAffa(propertyName)) {
                // On rejection the flag is set before the field is reset to null; the reset's own
                // change event then returns early at the null check.
                cache.put(CACHE_CHANGE + propertyName, "1");
                getModel().setValue(propertyName, null);
            }
        }
    }

    private boolean isSelectAffa(String name) {
        DynamicObject billDy = this.getModel().getDataEntity();
        // Self-service bills need no business action, so every field passes for them.
        if (QuitApplyTypeEnum.EMP.getName().equals(billDy.getString("applytype"))) {
            return true;
        }
        if (CHANGE_SET_AFFA.contains(name)) {
            return true;
        }
        Long affactionId = billDy.getLong("affaction.id");
        // Any non-zero action id passes; otherwise the error notification is shown here and false
        // is returned.
        if (affactionId != null && affactionId != 0L) {
            return true;
        }
        this.getView()
                .showErrorNotification(ResManager.loadKDString("请先选择事务变动操作。", "QuitApplyCommonPlugin_4", "hr-htm-formplugin", new Object[0]));
        return false;
    }

    private void handleChangeBeforeSelectPerson(String propertyName, Object newValue) {
        if (newValue == null) {
            return;
        }
        IPageCache cache = this.getPageCache();
        // Same skip-once flag as the action guard, under the same key, so one flag serves
        // whichever guard reads it first.
        if (HRStringUtils.equals("1", cache.get(CACHE_CHANGE + propertyName))) {
            cache.remove(CACHE_CHANGE + propertyName);
        } else {
            if (!this.isSelectedPerson(propertyName)) {
                cache.put(CACHE_CHANGE + propertyName, "1");
                getModel().setValue(propertyName, null);
            }
        }
    }

    /**
     * 档案变更时同步设置人员和备份档案字段
     *
     * @param propertyName 字段标识
     * @param newValue     新值
     */
    private void handleErmanfileChange(String propertyName, Object newValue) {
        if (!HRStringUtils.equals("ermanfile", propertyName)) {
            return;
        }
        IDataModel model = this.getModel();
        // Clearing the archive clears the person and the backup archive. Setting it copies the
        // archive's own person and stores the archive as backup.
        if (newValue == null) {
            model.setValue("person", null);
            model.setValue("b_ermanfile", null);
        } else {
            model.setValue("person", ((DynamicObject) newValue).get("person"));
            model.setValue("b_ermanfile", newValue);
        }
    }

    private void setBlackListFieldVisible() {
        // Visibility follows the stored checkbox, so a bill reopened with the box ticked shows its
        // blacklist fields.
        boolean isToBlacklist = this.getView().getModel().getDataEntity().getBoolean("istoblacklist");
        this.getView().setVisible(Boolean.TRUE.equals(isToBlacklist), new String[]{"toblacklistid", "toblacklistreasondes"});
    }

    /**
     * 终止离职流程
     */
    private void handleTermination() {
        // Opens the termination form as a modal, passing this bill's id as a one-element "pkIds"
        // list.
        QuitPageUtils.showFormViewOfModal(this.getView(), "htm_termquitapply",
                ImmutableMap.of("pkIds", ImmutableList.of(getModel().getValue("id"))));
    }

}
