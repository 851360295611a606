/*
 * Runs a work-table page that lists pending offboarding activities of three kinds (collaboration,
 * interview, certificate) in three bill lists on one tab control, and sends reminders to their
 * handlers. Binding applies an org filter to every list and installs a data provider that adds
 * remaining-time and overdue columns. The page cache key "pageId" holds the activity type of the
 * current tab; tab selection sets it, and the detail and remind operations read it to choose the
 * list, repository and status field. One selected row goes through confirm dialogs, with the row
 * id parked in the cache until the callback. Several rows go to a modal form that summarizes which
 * rows can be reminded.
 */
package kd.hr.htm.formplugin.worktable;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.htm.business.domain.repository.CertifyRepository;
import kd.hr.htm.business.domain.repository.CoopHandleRepository;
import kd.hr.htm.business.domain.repository.InterviewRepository;
import kd.hr.htm.business.domain.service.activity.IActivityHandleService;
import kd.hr.htm.business.domain.service.worktable.IWorkTableServiceHelper;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.ActivityTypeEnum;
import kd.hr.htm.common.enums.QuitStatusEnum;
import kd.hr.htm.common.utils.QuitDateUtils;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * Form plugin that listens to its own lists for data binding and hyperlink clicks and to the tab
 * control for tab switches.
 */
public class ToDoTaskCommonPlugin extends HRDynamicFormBasePlugin implements BeforeBindDataListener, HyperLinkClickListener, TabSelectListener {
    /**
     * Name of the string property that the data provider adds to each row to flag overdue tasks.
     */
    private static final String OVERDUE = "overdue";
    private static final String COOP_LIST = "cooplist";
    private static final String INTERVIEW_LIST = "interviewlist";
    private static final String CERTIFY_LIST = "certifylist";
    /**
     * Operation keys compared in afterDoOperation; any other operation key leaves this plugin's
     * handlers idle.
     */
    private static final String OPERATE_DETAIL = "donothing_detail";
    private static final String OPERATE_REMIND = "donothing_remind";
    private static final String TABAP = "tabap";
    /**
     * Callback id passed to showConfirm and matched again in handleRemindCallback, so only this
     * plugin's reminder dialogs trigger a reminder.
     */
    private static final String KEY_REMIND_CALLBACK = "callback_remind";
    /**
     * Shared base field list; each query in getSelectedInfos uses this same list plus the status
     * field of its activity type.
     */
    private static final String SELECT_FIELDS = "id,quitapply.contractenddate,quitapply.personnumber,quitapply.name,quitapply.quitstatus,activity,activityins.handlers,triggertime,deadline,remindtime,isremind,activityins.bindbizkey";

    @Override
    public void initialize() {
        super.initialize();
        BillList coopList = (BillList) getControl(COOP_LIST);
        BillList interviewList = (BillList) getControl(INTERVIEW_LIST);
        BillList certifyList = (BillList) getControl(CERTIFY_LIST);
        // The before-bind listeners are what let beforeBindData(BeforeBindDataEvent) swap in a
        // BillListDataProvider for each list.
        coopList.addBeforeBindDataListener(this);
        interviewList.addBeforeBindDataListener(this);
        certifyList.addBeforeBindDataListener(this);
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Only the collaboration and interview lists get the hyperlink listener, so hyperLinkClick
        // only sees those two lists.
        BillList coopList = (BillList) getView().getControl(COOP_LIST);
        coopList.addHyperClickListener(this);
        BillList interviewList = (BillList) getControl(INTERVIEW_LIST);
        interviewList.addHyperClickListener(this);
        Tab tab = (Tab) getView().getControl(TABAP);
        tab.addTabSelectListener(this);
    }

    /**
     * Picks the provider by the list's entity id: collaboration and interview are matched by name,
     * and any other entity falls to the certificate list. The provider is keyed by the activity
     * type code, which later chooses the remaining-time column name.
     */
    public void beforeBindData(BeforeBindDataEvent beforeBindDataEvent) {
        Object source = beforeBindDataEvent.getSource();
        if (!(source instanceof BillList)) {
            return;
        }
        String page = ((BillList) source).getEntityId();
        if ("htm_coopmanage".equals(page)) {
            BillList coopList = (BillList) getView().getControl(COOP_LIST);
            coopList.addCreateListDataProviderListener(args -> {
                args.setListDataProvider(new BillListDataProvider(ActivityTypeEnum.COOP.getType()));
            });
        } else if ("htm_interviewmanage".equals(page)) {
            BillList interviewList = (BillList) getControl(INTERVIEW_LIST);
            interviewList.addCreateListDataProviderListener(args -> {
                args.setListDataProvider(new BillListDataProvider(ActivityTypeEnum.INTERVIEW.getType()));
            });
        } else {
            BillList certifyList = (BillList) getControl(CERTIFY_LIST);
            certifyList.addCreateListDataProviderListener(args -> {
                args.setListDataProvider(new BillListDataProvider(ActivityTypeEnum.CERTIFY.getType()));
            });
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        IPageCache pageCache = getPageCache();
        // Collaboration is the default type, so detail and remind act on the collaboration list
        // until a tab is selected.
        pageCache.put("pageId", ActivityTypeEnum.COOP.getType());
        FilterParameter filterParameter = new FilterParameter();
        // One org filter object is built and shared by all three lists, so each list shows records
        // only for the orgs this filter allows on the quit application's admin org and org fields.
        filterParameter.setFilter(IWorkTableServiceHelper.getInstance().getOrgFilter(getView(), "quitapply.baffiliateadminorg", "quitapply.org"));
        BillList coopList = (BillList) getView().getControl(COOP_LIST);
        coopList.setQueryFilterParameter(filterParameter);
        BillList interviewList = (BillList) getControl(INTERVIEW_LIST);
        interviewList.setQueryFilterParameter(filterParameter);
        BillList certifyList = (BillList) getControl(CERTIFY_LIST);
        certifyList.setQueryFilterParameter(filterParameter);
    }

    /**
     * Only clicks on the person_name column open a page; the row's primary key is used both to
     * load the record and as the id of the opened page.
     */
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        String key = hyperLinkClickEvent.getFieldName();
        if (!"person_name".equals(key)) {
            return;
        }
        BillList billList = (BillList) hyperLinkClickEvent.getSource();
        Object id = billList.getCurrentSelectedRowInfo().getPrimaryKeyValue();
        Map<String, Object> customs = Maps.newHashMap();
        // The "source" parameter tells the opened page it was reached from this manager view.
        customs.put("source", "manager");
        // For collaboration, the page form comes from the activity instance's bound business key,
        // so different collaboration activities can open different forms.
        if (ActivityTypeEnum.COOP.getPage().equals(billList.getEntityId())) {
            DynamicObject dy = CoopHandleRepository.getInstance().queryOne("id,quitapply.name,activity,activityins,activityins.bindbizkey", id);
            QuitPageUtils.showPageWithoutStatus(getView(), dy.getString("activityins.bindbizkey"), id, MessageFormat.format(ResManager.loadKDString("离职协作 - {0}", "CoopHandleListPlugin_1", "hr-htm-formplugin", new Object[0]), dy.getString("quitapply.name")), customs);
            return;
        }
        // Any list other than collaboration is handled as an interview, which always opens the
        // fixed interview form.
        DynamicObject dy = InterviewRepository.getInstance().queryOne("id,quitapply.name", id);
        QuitPageUtils.showPageWithoutStatus(getView(), "htm_interviewmanage", id, MessageFormat.format(ResManager.loadKDString("离职访谈 - {0}", "InterviewHandleListPlugin_0", "hr-htm-formplugin", new Object[0]), dy.getString("quitapply.name")), customs);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();
        // Both handlers run on every operation, and each returns at once unless the key is its
        // own, so at most one of them acts.
        handleShowDetail(key);
        handleRemind(key);
    }

    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String key = tabSelectEvent.getTabKey();
        IPageCache pageCache = getPageCache();
        // the tab key ends with the activity type
        String activityType = key.substring(key.length() - 1);
        // For example, a tab key ending in a given type code stores that code, which
        // ActivityTypeEnum.TYPE_CACHE must then resolve in the detail and remind handlers.
        pageCache.put("pageId", activityType);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String key = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // The dialogs are opened with OKCancel, so OK is the answer that confirms; Yes is also
        // accepted.
        boolean isConfirmed = MessageBoxResult.Yes.equals(result) || MessageBoxResult.OK.equals(result);
        handleRemindCallback(key, isConfirmed);
    }

    /**
     * Second half of the single-row reminder: it reads the id that handleSingleOperate cached
     * before opening the dialog.
     */
    private void handleRemindCallback(String key, boolean isConfirmed) {
        if (!KEY_REMIND_CALLBACK.equals(key)) {
            return;
        }
        IPageCache pageCache = getPageCache();
        Long id = HRJSONUtils.getLongValOfCustomParam(pageCache.get("id"));
        // The id is removed before the answer is checked, so a cancelled dialog also clears it and
        // cannot leak into a later callback.
        pageCache.remove("id");
        if (isConfirmed) {
            String activityType = pageCache.get("pageId");
            ActivityTypeEnum activityTypeEnum = ActivityTypeEnum.TYPE_CACHE.get(activityType);
            // The record is queried again and its pending status checked again, so the reminder is
            // tested against the data as it stands when the user confirms, not when the dialog
            // opened.
            DynamicObject[] dys = getSelectedInfos(activityTypeEnum, new Long[]{id});
            boolean isNeedRemind = checkSingle(activityTypeEnum, dys[0]);
            if (isNeedRemind) {
                singleRemind(activityTypeEnum, dys[0]);
            }
        }
    }

    /**
     * Opens the full list page of the activity type in the cache, the same type the remind
     * operation uses.
     */
    private void handleShowDetail(String key) {
        if (!HRStringUtils.equals(key, OPERATE_DETAIL)) {
            return;
        }
        IPageCache pageCache = getPageCache();
        String activityType = pageCache.get("pageId");
        QuitPageUtils.showListFormPage(getView(), ActivityTypeEnum.TYPE_CACHE.get(activityType).getPage(), null);
    }

    /**
     * Maps the cached activity type to its list control and hands the selection to handleOperate.
     */
    private void handleRemind(String key) {
        if (!HRStringUtils.equals(key, OPERATE_REMIND)) {
            return;
        }
        IPageCache pageCache = getPageCache();
        String activityType = pageCache.get("pageId");
        ActivityTypeEnum activityTypeEnum = ActivityTypeEnum.TYPE_CACHE.get(activityType);
        String entryName = null;
        switch (activityTypeEnum) {
            case COOP:
                entryName = COOP_LIST;
                break;
            case INTERVIEW:
                entryName = INTERVIEW_LIST;
                break;
            // The certificate list is the fallback for any type other than collaboration and
            // interview.
            default:
                entryName = CERTIFY_LIST;
                break;
        }
        handleOperate(activityTypeEnum, entryName);
    }

    /**
     * Branches on the number of selected rows: none shows an error, one runs the confirm flow, and
     * two or more open the batch summary form.
     */
    private void handleOperate(ActivityTypeEnum activityTypeEnum, String entryName) {
        BillList billList = (BillList) getControl(entryName);
        ListSelectedRowCollection listSelectedData = billList.getSelectedRows();
        IFormView view = getView();
        int size = listSelectedData.size();
        Object[] ids = listSelectedData.getPrimaryKeyValues();
        if (size < 1) {
            view.showErrorNotification(ResManager.loadKDString("请选择要执行的数据。", "ToDoTaskCommonPlugin_1", "hr-htm-formplugin", new Object[0]));
        } else if (size == 1) {
            handleSingleOperate(activityTypeEnum, ids);
        } else {
            handleMultOperate(activityTypeEnum, ids);
        }
    }

    /**
     * Loads the full records for the given ids from the repository of the activity type. Each
     * query adds that type's own status field (interviewstatus, quitapply.certissuestatus or
     * coopstatus), the field that ActivityTypeEnum.getStatusNumber names for the checks.
     */
    protected DynamicObject[] getSelectedInfos(ActivityTypeEnum activityTypeEnum, Object[] ids) {
        DynamicObject[] result;
        switch (activityTypeEnum) {
            case INTERVIEW:
                result = InterviewRepository.getInstance().query("id,quitapply.contractenddate,quitapply.personnumber,quitapply.name,quitapply.quitstatus,activity,activityins.handlers,triggertime,deadline,remindtime,isremind,activityins.bindbizkey,interviewstatus", new QFilter[]{new QFilter("id", "in", ids)});
                break;
            case CERTIFY:
                result = CertifyRepository.getInstance().query("id,quitapply.contractenddate,quitapply.personnumber,quitapply.name,quitapply.quitstatus,activity,activityins.handlers,triggertime,deadline,remindtime,isremind,activityins.bindbizkey,quitapply.certissuestatus", new QFilter[]{new QFilter("id", "in", ids)});
                break;
            default:
                result = CoopHandleRepository.getInstance().query("id,quitapply.contractenddate,quitapply.personnumber,quitapply.name,quitapply.quitstatus,activity,activityins.handlers,triggertime,deadline,remindtime,isremind,activityins.bindbizkey,coopstatus", new QFilter[]{new QFilter("id", "in", ids)});
                break;
        }
        return result;
    }

    /**
     * Saves a reminded record back through the repository of its activity type; each repository
     * exposes a differently named update method.
     */
    private void updateInfos(ActivityTypeEnum activityTypeEnum, DynamicObject dy) {
        switch (activityTypeEnum) {
            case INTERVIEW:
                InterviewRepository.getInstance().update(dy);
                break;
            case CERTIFY:
                CertifyRepository.getInstance().updateDataOne(dy);
                break;
            default:
                CoopHandleRepository.getInstance().updateOne(dy);
                break;
        }
    }

    /**
     * Returns true only when the record's status field equals the pending status; otherwise it
     * shows an error and the caller skips the reminder.
     */
    private boolean checkSingle(ActivityTypeEnum activityTypeEnum, DynamicObject dy) {
        IFormView view = getView();
        String statusName = ActivityTypeEnum.getStatusNumber(activityTypeEnum.getType());
        if (!ActivityStatusEnum.PENDING.getStatus().equals(dy.getString(statusName))) {
            view.showErrorNotification(ResManager.loadKDString("只允许对“待处理”的协作发起提醒。", "ToDoTaskCommonPlugin_4", "hr-htm-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * Single-row flow. A record never reminded before is reminded at once, unless
     * HRDateTimeUtils.dayBefore(now, deadline) holds, in which case the user must confirm first. A
     * record already reminded always asks for confirmation and shows the last reminder time.
     */
    private void handleSingleOperate(ActivityTypeEnum activityTypeEnum, Object[] ids) {
        DynamicObject dy = getSelectedInfos(activityTypeEnum, ids)[0];
        IFormView view = getView();
        boolean isNeedRemind = checkSingle(activityTypeEnum, dy);
        if (!isNeedRemind) {
            return;
        }
        if (!dy.getBoolean("isremind")) {
            Date deadline = dy.getDate("deadline");
            if (HRDateTimeUtils.dayBefore(new Date(), deadline)) {
                view.showConfirm(ResManager.loadKDString("当前任务处理未超时，是否提醒？", "ToDoTaskCommonPlugin_5", "hr-htm-formplugin", new Object[0]), MessageBoxOptions.OKCancel, ConfirmTypes.Default, new ConfirmCallBackListener(KEY_REMIND_CALLBACK, this));
                IPageCache pageCache = getPageCache();
                // The id is cached after the dialog is set up because the answer arrives in a
                // later confirmCallBack, which has no other way to learn which record was chosen.
                pageCache.put("id", String.valueOf(ids[0]));
                return;
            }
            singleRemind(activityTypeEnum, dy);
            return;
        }
        // The previous reminder time comes from remindtime, which singleRemind stamps, shown to
        // the minute as yyyy-MM-dd HH:mm.
        view.showConfirm(MessageFormat.format(ResManager.loadKDString("上一次提醒时间为“{0}”，是否再次提醒？", "ToDoTaskCommonPlugin_3", "hr-htm-formplugin", new Object[0]), HRDateTimeUtils.format(dy.getDate("remindtime"), "yyyy-MM-dd HH:mm")), MessageBoxOptions.OKCancel, ConfirmTypes.Default, new ConfirmCallBackListener(KEY_REMIND_CALLBACK, this));
        IPageCache pageCache = getPageCache();
        pageCache.put("id", String.valueOf(ids[0]));
    }

    /**
     * Sends the reminder through the activity service, then sets isremind and remindtime so the
     * next attempt takes the re-reminder branch, and saves the record.
     */
    private void singleRemind(ActivityTypeEnum activityTypeEnum, DynamicObject dy) {
        IActivityHandleService.getInstance().remind(activityTypeEnum, dy);
        dy.set("isremind", Boolean.TRUE);
        dy.set("remindtime", new Date());
        updateInfos(activityTypeEnum, dy);
        getView().showSuccessNotification(ResManager.loadKDString("提醒成功", "ToDoTaskCommonPlugin_2", "hr-htm-formplugin", new Object[0]));
    }

    /**
     * Batch flow. No reminder is sent here: rows are validated and the results are shown in the
     * htm_mulremind form.
     */
    private void handleMultOperate(ActivityTypeEnum activityTypeEnum, Object[] ids) {
        DynamicObject[] dys = getSelectedInfos(activityTypeEnum, ids);
        String statusName = ActivityTypeEnum.getStatusNumber(activityTypeEnum.getType());
        Map<Integer, String> errorLog = multValidate(statusName, dys);
        showMulCommitConfirmPage(activityTypeEnum, statusName, dys, errorLog);
    }

    /**
     * Keys are positions in the dys array, not record ids. For example, with five rows where rows
     * 1 and 3 are not pending, the map holds keys 1 and 3 with the same message.
     */
    private Map<Integer, String> multValidate(String statusName, DynamicObject[] dys) {
        Map<Integer, String> errorLog = Maps.newHashMapWithExpectedSize(dys.length);
        for (int index = 0; index < dys.length; index++) {
            if (!ActivityStatusEnum.PENDING.getStatus().equals(dys[index].getString(statusName))) {
                errorLog.put(index, ResManager.loadKDString("只允许对“待处理”的协作发起提醒。", "ToDoTaskCommonPlugin_4", "hr-htm-formplugin", new Object[0]));
            }
        }
        return errorLog;
    }

    /**
     * Passes counts and the row and header lists to the modal form as custom parameters. With five
     * rows and two errors, sumlabel is 5, incongruentlabel 2 and coincidentlabel 3.
     */
    private void showMulCommitConfirmPage(ActivityTypeEnum activityTypeEnum, String statusName, DynamicObject[] dys, Map<Integer, String> errorlog) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("htm_mulremind");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        int size = dys.length;
        int errorSize = errorlog.size();
        parameter.setCustomParam("filename", ResManager.loadKDString("一键提醒确认数据", "ToDoTaskCommonPlugin_22", "hr-htm-formplugin", new Object[0]));
        String type = activityTypeEnum.getType();
        parameter.setCustomParam("activity_type", activityTypeEnum.getType());
        parameter.setCustomParam("sumlabel", size);
        parameter.setCustomParam("incongruentlabel", errorSize);
        parameter.setCustomParam("coincidentlabel", size - errorSize);
        parameter.setCustomParam("exportDataList", initExportData(type, dys, errorlog, statusName));
        parameter.setCustomParam("headDataList", initCommitConfirmExcelHead(type, statusName));
        getView().showForm(parameter);
    }

    /**
     * Builds one map per record in dys order, so the index lookups into errorlog match the indexes
     * multValidate recorded.
     */
    private List<Map<String, Object>> initExportData(String type, DynamicObject[] dys, Map<Integer, String> errorlog, String statusNumber) {
        List<Map<String, Object>> exportDataList = Lists.newArrayListWithExpectedSize(dys.length);
        for (int index = 0; index < dys.length; index++) {
            DynamicObject dy = dys[index];
            // Map keys must equal the header keys from initCommitConfirmExcelHead for the values
            // to land in the right columns; "id" has no header and travels only as data.
            Map<String, Object> exportData = Maps.newHashMapWithExpectedSize(16);
            exportData.put("id", dy.getLong("id"));
            exportData.put("name", dy.getString("quitapply.name"));
            exportData.put("quitapply.personnumber", dy.getString("quitapply.personnumber"));
            exportData.put("quitapply.contractenddate", dy.getDate("quitapply.contractenddate"));
            // The activity name column exists only for collaboration, matching the conditional
            // header column.
            if (ActivityTypeEnum.COOP.getType().equals(type)) {
                exportData.put("activity.name", dy.getString("activity.name"));
            }
            exportData.put("activityins.handlers", IActivityHandleService.getInstance().getHandlerNames(dy));
            exportData.put("triggertime", dy.getDate("triggertime"));
            Date deadLine = dy.getDate("deadline");
            exportData.put("deadline", deadLine);
            exportData.put("daysremaining", QuitDateUtils.getDateDiff(new Date(), deadLine));
            // Status codes are turned into display values through the enums' STATUS_CACHE maps, so
            // a code missing from a cache has no value to show.
            exportData.put("quitapply.quitstatus", QuitStatusEnum.STATUS_CACHE.get(dy.getString("quitapply.quitstatus")).getValue());
            exportData.put(statusNumber, ActivityStatusEnum.STATUS_CACHE.get(dy.getString(statusNumber)).getValue());
            // Rows with an error entry get the "no" label and a reason; every other row gets the
            // "yes" label and no reason key.
            if (errorlog.get(index) != null) {
                exportData.put("islegal", ResManager.loadKDString("否", "ToDoTaskCommonPlugin_8", "hr-htm-formplugin", new Object[0]));
                exportData.put("reason", errorlog.get(index));
            } else {
                exportData.put("islegal", ResManager.loadKDString("是", "ToDoTaskCommonPlugin_9", "hr-htm-formplugin", new Object[0]));
            }
            exportDataList.add(exportData);
        }
        return exportDataList;
    }

    /**
     * Column order here sets the column order of the summary form; it must list the same keys that
     * initExportData fills, including the collaboration-only column.
     */
    private List<HRExportHeadObject> initCommitConfirmExcelHead(String type, String statusNumber) {
        List<HRExportHeadObject> headObjectList = new ArrayList<>();
        headObjectList.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "ToDoTaskCommonPlugin_10", "hr-htm-formplugin", new Object[0])));
        headObjectList.add(new HRExportHeadObject("quitapply.personnumber", ResManager.loadKDString("员工编号", "ToDoTaskCommonPlugin_11", "hr-htm-formplugin", new Object[0])));
        headObjectList.add(new HRExportHeadObject("quitapply.contractenddate", ResManager.loadKDString("劳动关系结束日", "ToDoTaskCommonPlugin_12", "hr-htm-formplugin", new Object[0])));
        if (ActivityTypeEnum.COOP.getType().equals(type)) {
            headObjectList.add(new HRExportHeadObject("activity.name", ResManager.loadKDString("协作名称", "ToDoTaskCommonPlugin_13", "hr-htm-formplugin", new Object[0])));
        }
        headObjectList.add(new HRExportHeadObject("activityins.handlers", ResManager.loadKDString("处理人", "ToDoTaskCommonPlugin_14", "hr-htm-formplugin", new Object[0])));
        headObjectList.add(new HRExportHeadObject("triggertime", ResManager.loadKDString("创建日期", "ToDoTaskCommonPlugin_15", "hr-htm-formplugin", new Object[0])));
        headObjectList.add(new HRExportHeadObject("deadline", ResManager.loadKDString("最晚完成日期", "ToDoTaskCommonPlugin_16", "hr-htm-formplugin", new Object[0])));
        headObjectList.add(new HRExportHeadObject("daysremaining", ResManager.loadKDString("剩余时长", "ToDoTaskCommonPlugin_17", "hr-htm-formplugin", new Object[0])));
        headObjectList.add(new HRExportHeadObject("quitapply.quitstatus", ResManager.loadKDString("离职状态", "ToDoTaskCommonPlugin_18", "hr-htm-formplugin", new Object[0])));
        // The status column key is the type's status field name, the same key initExportData uses
        // for the status value.
        headObjectList.add(new HRExportHeadObject(statusNumber, ResManager.loadKDString("处理状态", "ToDoTaskCommonPlugin_19", "hr-htm-formplugin", new Object[0])));
        String isLegalName = ResManager.loadKDString("是否可一键提醒？", "ToDoTaskCommonPlugin_20", "hr-htm-formplugin", new Object[0]);
        String reasonName = ResManager.loadKDString("无法一键提醒原因。", "ToDoTaskCommonPlugin_21", "hr-htm-formplugin", new Object[0]);
        headObjectList.add(new HRExportHeadObject("islegal", isLegalName));
        headObjectList.add(new HRExportHeadObject("reason", reasonName));
        return headObjectList;
    }

    /**
     * List data provider that adds computed remaining-time and overdue columns to each page of
     * rows fetched by the standard provider.
     */
    public static class BillListDataProvider extends ListDataProvider {
        /**
         * Activity type code chosen in beforeBindData; it selects the name of the remaining-time
         * column.
         */
        private String key;

        BillListDataProvider(String key) {
            this.key = key;
        }

        /**
         * An empty page is returned as is, so no properties are added to its row type.
         */
        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            DynamicObjectCollection rows = super.getData(start, limit);
            if (rows.isEmpty()) {
                return rows;
            }
            setListInfo(rows, this.key);
            return rows;
        }

        /**
         * Adds two string properties to the row type, then fills them per row. Certificate lists
         * put the remaining time in "lefthour" and the other lists in "daysremaining".
         */
        private void setListInfo(DynamicObjectCollection rows, String key) {
            String daysRemainingKey = "daysremaining";
            if (ActivityTypeEnum.CERTIFY.getType().equals(key)) {
                daysRemainingKey = "lefthour";
            }
            DynamicSimpleProperty daysRemaining = new DynamicSimpleProperty(daysRemainingKey, String.class, null);
            DynamicSimpleProperty overdue = new DynamicSimpleProperty(ToDoTaskCommonPlugin.OVERDUE, String.class, null);
            rows.getDynamicObjectType().addProperty(daysRemaining);
            rows.getDynamicObjectType().addProperty(overdue);
            String finalDaysRemainingKey = daysRemainingKey;
            // The properties are added to the shared row type before the loop, so every row can
            // take the new values without errors.
            rows.stream().forEach(item -> {
                Date deadLine = item.getDate("deadline");
                String days = "";
                // With no deadline, days stays empty, so the remaining-time column is left unset
                // and the row is never marked overdue.
                if (deadLine != null) {
                    days = QuitDateUtils.getDateDiff(new Date(), deadLine);
                    item.set(finalDaysRemainingKey, days);
                }
                // a negative remaining time marks the row as overdue
                if (days.contains("-")) {
                    item.set(ToDoTaskCommonPlugin.OVERDUE, ResManager.loadKDString("逾期", "ToDoTaskCommonPlugin_0", "hr-htm-formplugin", new Object[0]));
                }
            });
        }
    }
}
