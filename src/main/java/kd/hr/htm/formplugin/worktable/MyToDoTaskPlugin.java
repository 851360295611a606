/*
 * Shows three to-do counts for the resignation worktable (pending coop handle, interview and
 * certify tasks) and opens the matching list when a count is clicked. Before binding, the date
 * range is set to 30 days before and after today and the counts are computed. A change to either
 * date or to taskfilterfield recomputes them. taskfilterfield picks the date column: "0" uses the
 * linked application's contract end date, "1" the record's creation time, and any other value
 * builds no date condition. Each count combines a task-specific filter, the date filter and an org
 * filter on the linked application; the opened lists get only the org and date filters.
 */
package kd.hr.htm.formplugin.worktable;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Label;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.htm.business.domain.repository.CertifyRepository;
import kd.hr.htm.business.domain.repository.CoopHandleRepository;
import kd.hr.htm.business.domain.repository.InterviewRepository;
import kd.hr.htm.business.domain.service.coop.ICoopHandleService;
import kd.hr.htm.business.domain.service.interview.IInterviewHandleService;
import kd.hr.htm.business.domain.service.worktable.IWorkTableServiceHelper;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.QuitStatusEnum;
import kd.hr.htm.common.enums.YesNo;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * @description 我的待办
 */
public class MyToDoTaskPlugin extends HRDynamicFormBasePlugin {
    /**
     * Keys of the three labels that display the counts and open their lists when clicked.
     */
    private static final String COOPTASK_LABEL = "cooptasklabel";
    private static final String INTERVIEWTASK_LABEL = "interviewtasklabel";
    private static final String CERTIFYTASK_LABEL = "certifytasklabel";

    /**
     * 注册监听
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        //数字标签点击事件
        addClickListeners(COOPTASK_LABEL);
        addClickListeners(INTERVIEWTASK_LABEL);
        addClickListeners(CERTIFYTASK_LABEL);
    }

    /**
     * 绑定数据之前进行的处理
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        //初始化时间控件
        DateRangeEdit rangeEdit = this.getView().getControl("daterange");
        String startDateFieldKey = rangeEdit.getStartDateFieldKey();
        String endDateFieldKey = rangeEdit.getEndDateFieldKey();

        //设置时间范围
        this.getModel().setValue(startDateFieldKey, HRDateTimeUtils.addDay(new Date(), -30L));
        this.getModel().setValue(endDateFieldKey, HRDateTimeUtils.addDay(new Date(), 30L));

        //初始化任务数
        initTaskCount();
    }

    /**
     * 标签点击事件
     */
    @Override
    public void click(EventObject evt) {
        // The three registered labels arrive here as Label sources; any other key falls to default
        // and does nothing.
        super.click(evt);
        Label source = (Label) evt.getSource();
        String key = source.getKey();
        switch (key) {
            case COOPTASK_LABEL:
                showCoopTaskList();
                break;
            case INTERVIEWTASK_LABEL:
                showInterviewTaskList();
                break;
            case CERTIFYTASK_LABEL:
                showCertifyTaskList();
                break;
            default:
                break;
        }
    }

    /**
     * 维护之后刷新数据
     */
    public void propertyChanged(PropertyChangedArgs args) {
        // Only the two date fields and taskfilterfield trigger a recount; other property changes
        // are ignored.
        String chgProperty = args.getProperty().getName();
        if ("daterange_startdate".equals(chgProperty)
                || "daterange_enddate".equals(chgProperty)
                || "taskfilterfield".equals(chgProperty)) {
            this.initTaskCount();

            if ("taskfilterfield".equals(chgProperty)) {
                String filterField = (String) this.getModel().getValue("taskfilterfield");
                // The range is hidden when taskfilterfield is "2", a value for which getDateFilter
                // builds no date condition.
                this.getView().setVisible(!HRStringUtils.equals(filterField, "2"), "daterange");
            }
        }
    }

    /*******初始化任务栏********/

    /**
     * 初始化工作栏数量
     */
    private void initTaskCount() {
        //协助办理
        int pendingCoopTaskCount = CoopHandleRepository.getInstance().count(new QFilter[]{getCoopFilter(), this.getDateFilter(), this.getOrgFilter()});
        //面谈
        int pendingInterTaskCount = InterviewRepository.getInstance().count(new QFilter[]{
                this.getInterviewFilter(),
                this.getDateFilter(),
                this.getOrgFilter()
        });
        //证明开具
        int certifyTaskCount = CertifyRepository.getInstance().count(new QFilter[]{
                this.getCertifyFilter(),
                this.getDateFilter(),
                this.getOrgFilter()
        });

        //初始化控制
        Label cooptask = this.getView().getControl(COOPTASK_LABEL);
        // Counts are written as plain text into the labels.
        cooptask.setText(String.valueOf(pendingCoopTaskCount));

        Label interviewTask = this.getView().getControl(INTERVIEWTASK_LABEL);
        interviewTask.setText(String.valueOf(pendingInterTaskCount));

        Label certifyTask = this.getView().getControl(CERTIFYTASK_LABEL);
        certifyTask.setText(String.valueOf(certifyTaskCount));
    }

    /**
     * 时间范围
     */
    private QFilter getDateFilter() {
        String filterField = (String) this.getModel().getValue("taskfilterfield");
        Date filterDateStart = (Date) this.getModel().getValue("daterange_startdate");
        Date filterDateEnd = (Date) this.getModel().getValue("daterange_enddate");
        QFilter dateFilter;
        // With no filter field or either date missing, null is returned, so no date condition is
        // built. Both bounds are inclusive.
        if (!HRStringUtils.isEmpty(filterField) && filterDateStart != null && filterDateEnd != null) {
            switch (filterField) {
                // "0" filters on the linked application's contract end date; "1" filters on the
                // task record's own creation time.
                case "0":
                    dateFilter = new QFilter("quitapply.contractenddate", ">=", filterDateStart)
                            .and(new QFilter("quitapply.contractenddate", "<=", filterDateEnd));
                    break;
                case "1":
                    dateFilter = new QFilter("createtime", ">=", filterDateStart)
                            .and(new QFilter("createtime", "<=", filterDateEnd));
                    break;
                default:
                    dateFilter = null;
            }
        } else {
            dateFilter = null;
        }
        return dateFilter;
    }

    /**
     * 封装协助办理过滤条件
     */
    private QFilter getCoopFilter() {
        //当前用户是协助办理人的活动记录
        return new QFilter("activityins", QCP.in, ICoopHandleService.getInstance().getActivityInsOfUser(null))
                //且协助办理状态为待办
                .and(new QFilter("coopstatus", QCP.equals, ActivityStatusEnum.PENDING.getStatus()))
                //对应离职申请的离职状态为进行中
                .and(getQuitStatusFilter());
    }

    /**
     * 封装面谈过滤条件
     */
    private QFilter getInterviewFilter() {
        //当前用户是面谈经办人的活动记录
        return new QFilter("activityins", QCP.in, IInterviewHandleService.getInstance().getActivityInsOfUser(null))
                //且面谈状态为待办
                .and(new QFilter("interviewstatus", QCP.equals, ActivityStatusEnum.PENDING.getStatus()))
                //对应离职申请的离职状态为进行中
                .and(getQuitStatusFilter());
    }

    /**
     * 封装证明开具过滤条件
     */
    private QFilter getCertifyFilter() {
        // Certify tasks need a non-null deadline, an effective record, a pending certify status on
        // the application, and an application in an accepted quit status.
        return QFilter.isNotNull("deadline")
                //证明开具记录有效
                .and(new QFilter("iseffective", QCP.equals, YesNo.YES.getValue()))
                //且证明开具状态为待办
                .and(new QFilter("quitapply.certissuestatus", QCP.equals, ActivityStatusEnum.PENDING.getStatus()))
                //对应离职申请的离职状态为进行中
                .and(getQuitStatusFilter());
    }

    /*******初始化点击事件********/

    /**
     * 协助办理页签
     */
    private void showCoopTaskList() {
        // The opened list is limited only by the org and date filters, with an empty parameter
        // map.
        QuitPageUtils.showListFormPage(this.getView(), "htm_coophandle", new HashMap<>(), new QFilter[]{
                getOrgFilter(), getDateFilter()
        });
    }

    /**
     * 面谈经办页签
     */
    private void showInterviewTaskList() {
        QuitPageUtils.showListFormPage(this.getView(), "htm_interviewhandle", new HashMap<>(), new QFilter[]{
                getOrgFilter(), getDateFilter()
        });
    }

    /**
     * 证明开具页签
     */
    private void showCertifyTaskList() {
        QuitPageUtils.showListFormPage(this.getView(), "htm_certifymange", new HashMap<>(), new QFilter[]{
                getOrgFilter(), getDateFilter()
        });
    }

    /*****其他私有方法********/

    /**
     * 组织
     */
    private QFilter getOrgFilter() {
        // The org filter goes through the quitapply reference, so it applies to the application
        // each task belongs to.
        return IWorkTableServiceHelper.getInstance().getOrgFilter(this.getView(), "quitapply.baffiliateadminorg", "quitapply.org");
    }

    /**
     * 对应离职申请的离职状态为 待归档或者已归档
     */
    private QFilter getQuitStatusFilter() {
        // Tasks count while their application is either pending or resigned, so a task is still
        // counted after its application moves to resigned.
        List<String> quitStatusList = new ArrayList<>();
        quitStatusList.add(QuitStatusEnum.PENDING.getStatus());
        quitStatusList.add(QuitStatusEnum.RESIGNED.getStatus());
        return new QFilter("quitapply.quitstatus", QCP.in, quitStatusList);
    }



}
