/*
 * Lists interview records for the person handling them, supplying the activity type, status field
 * and caption to the shared activity list. Opening a record passes the list's source as a custom
 * parameter and captions the form with the quit applicant's name. Rows are limited to activity
 * instances that the interview service returns, and selected rows are reloaded by id with the
 * quit-apply fields the base list reads.
 */
package kd.hr.htm.formplugin.interview;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.htm.business.domain.repository.InterviewRepository;
import kd.hr.htm.business.domain.service.interview.IInterviewHandleService;
import kd.hr.htm.common.enums.ActivityTypeEnum;
import kd.hr.htm.formplugin.activity.ActivityListPlugin;

/**
 * 离职访谈
 */
public class InterviewHandleListPlugin extends ActivityListPlugin {

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent evt) {
        BillShowParameter parameter = evt.getParameter();
        HashMap<String,Object> customs = new HashMap<>(16);
        // getSource is overridden by the management list, so the same code sends "handle" here and
        // "manager" there.
        customs.put("source", getSource());
        parameter.setCustomParams(customs);

        //单据标题，取离职申请中的姓名
        DynamicObject dy = InterviewRepository.getInstance().queryOne("id,quitapply.name", getFocusRowPkId());
        parameter.setCaption(MessageFormat.format(ResManager.loadKDString("离职访谈 - {0}", "InterviewHandleListPlugin_0", "hr-htm-formplugin", new Object[0]), dy.getString("quitapply.name")));
    }

    @Override
    protected void addFilter(List<QFilter> qFilters) {
        // The service is called with null and its result becomes an "in" filter on activityins.
        qFilters.add(new QFilter("activityins","in", IInterviewHandleService.getInstance().getActivityInsOfUser(null)));
    }

    @Override
    protected String getSource() {
        return "handle";
    }

    @Override
    protected String getActivityType() {
        return ActivityTypeEnum.INTERVIEW.getType();
    }

    @Override
    protected String getStatusName() {
        return ResManager.loadKDString("处理状态", "InterviewHandleListPlugin_1", "hr-htm-formplugin", new Object[0]);
    }

    @Override
    protected String getStatusField() {
        return "interviewstatus";
    }

    @Override
    protected DynamicObject[] getSelectedData(Object[] ids) {
        return InterviewRepository.getInstance().query("id,quitapply.contractenddate,person,quitapply.personnumber,"
                + "quitapply.name,quitapply.quitstatus,activity,interviewstatus,activityins", new QFilter[] {
                new QFilter("id", "in", ids)});
    }

}
