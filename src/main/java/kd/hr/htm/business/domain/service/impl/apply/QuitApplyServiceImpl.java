/*
 * Serves the quit application form and list. It resolves an admin org's business org, builds the
 * person card data, terminates quit applications and ends the tasks whose ids sit in the
 * activities' ssctaskid. Every termination goes through terminate, which saves the bill as
 * terminated and then sets each still-pending activity of every type to terminated. The list path
 * validates all bills before terminating any, while the form path checks only that the bill exists
 * and is pending.
 */
package kd.hr.htm.business.domain.service.impl.apply;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.ActivityTypeEnum;
import kd.hr.htm.common.enums.QuitStatusEnum;

public class QuitApplyServiceImpl implements IQuitApplyService {

    @Override
    public Long getOrgByAdminOrg(Long adminOrgId) {
        // Returns null when the admin org record or its org reference is missing.
        DynamicObject adminOrg = new HRBaseServiceHelper("haos_adminorghr").queryOne("id,org", adminOrgId);
        return adminOrg == null || adminOrg.getDynamicObject("org") == null ? null : adminOrg.getLong("org.id");
    }

    @Override
    public Map<String, Object> buildPersonCardParams(DynamicObject bill) {
        Map<String, Object> params = new HashMap<>(16);
        DynamicObject person = bill.getDynamicObject("person");
        String headsculpture = bill.getString("headsculpture");
        // The bill's own headsculpture wins; the person's is used only when the bill's is empty
        // and a person is set.
        if (HRStringUtils.isEmpty(headsculpture) && person != null) {
            headsculpture = person.getString("headsculpture");
        }
        params.put("avatar", HRImageUrlUtil.getImageFullUrl(headsculpture));
        params.put("name", bill.getString("name"));
        params.put("employeeno", bill.getString("personnumber"));
        params.put("gender", bill.getString("gender.name"));
        params.put("laborrelstatus", bill.getString("laborrelstatus.name"));
        params.put("laborreltype", bill.getString("laborreltype.name"));
        params.put("department", bill.getString("dephis.name"));
        params.put("company", bill.getString("cmphis.name"));
        params.put("apositiontype", bill.getString("positiontype.number"));
        params.put("position", bill.getString("poshis.name"));
        params.put("stdposition", bill.getString("poshis.stdposition.name"));
        params.put("job", bill.getString("jobhis.name"));
        params.put("superior", leader(person == null ? null : person.getDynamicObject("superior")));
        DynamicObject department = bill.getDynamicObject("dephis");
        // orgleader is the department's leader, or the parent's leader when the department has
        // none. orgleader2 holds the parent's leader only when the department's own leader exists,
        // so the parent leader never fills both slots.
        Map<String, Object> orgLeader = leader(department == null ? null : department.getDynamicObject("leader"));
        Map<String, Object> parentLeader = leader(department == null ? null : department.getDynamicObject("parent.leader"));
        params.put("orgleader", orgLeader == null ? parentLeader : orgLeader);
        params.put("orgleader2", orgLeader == null ? null : parentLeader);
        return params;
    }

    /**
     * Saves the termination to the database first, then copies the three changed values into the
     * model. The model's earlier data-changed flag is restored, so these values alone do not mark
     * the form as changed.
     */
    @Override
    public Tuple<Boolean, String> handleTerminationWithDataModel(Long quitApplyId, IDataModel model) {
        DynamicObject bill = QuitApplyHelper.getInstance().queryOne("id,quitstatus,terminator,terminationtime", quitApplyId);
        if (bill == null) {
            return new Tuple<>(false, ResManager.loadKDString("数据已不存在，可能被其他人删除了。",
                "QuitApplyServiceImpl_0", "hr-htm-business"));
        }
        if (!QuitStatusEnum.PENDING.getStatus().equals(bill.getString("quitstatus"))) {
            return new Tuple<>(false, ResManager.loadKDString("只可终止单据状态为“待离职”的单据。",
                "QuitApplyServiceImpl_1", "hr-htm-business"));
        }
        // No reason is passed, so the stored reason is kept, while terminationdetail is written as
        // null.
        terminate(bill, null, null);
        boolean changed = model.getDataChanged();
        model.setValue("quitstatus", bill.get("quitstatus"));
        model.setValue("terminator", bill.get("terminator"));
        model.setValue("terminationtime", bill.get("terminationtime"));
        model.setDataChanged(changed);
        return new Tuple<>(true, null);
    }

    /**
     * Validation is all-or-nothing: the first bill failing terminationValidate returns its reason
     * before any bill changes. After that each bill is terminated and saved one at a time.
     */
    @Override
    public Tuple<Boolean, String> handleTermination(List<Long> quitApplyIds, Object reasonId, String detail) {
        DynamicObject[] bills = QuitApplyHelper.getInstance().query("id,billno,billstatus,quitstatus", quitApplyIds);
        for (DynamicObject bill : bills) {
            String reason = IQuitApplyValidateService.getInstance().terminationValidate(bill);
            if (reason != null) {
                return new Tuple<>(false, reason);
            }
        }
        for (DynamicObject bill : bills) {
            terminate(bill, reasonId, detail);
        }
        return new Tuple<>(true, null);
    }

    /**
     * Reads the termination reason and detail from the model and delegates to handleTermination,
     * so the whole batch is validated first.
     */
    @Override
    public Tuple<Boolean, String> handleRevokeWithDataModel(List<Long> quitApplyIds, IDataModel model) {
        DynamicObject reason = (DynamicObject) model.getValue("terminationreason");
        return handleTermination(quitApplyIds, reason == null ? null : reason.getPkValue(),
            (String) model.getValue("terminationdetail"));
    }

    /**
     * Collects ssctaskid values above 0 from every activity type's records of each bill and makes
     * one ssc call only if any were found. For example, 2 bills with 3 linked tasks in total send
     * one list of 3 ids.
     */
    @Override
    public void terminateOrDeleteTaskSSC(DynamicObject[] quitApplies) {
        List<Long> taskIds = new ArrayList<>();
        for (DynamicObject bill : quitApplies) {
            for (ActivityTypeEnum type : ActivityTypeEnum.values()) {
                for (DynamicObject activity : new HRBaseServiceHelper(type.getEntity()).query("id,activityins",
                    new QFilter[] {new QFilter("quitapply", "=", bill.getPkValue()),
                        new QFilter("activityins.ssctaskid", ">", 0L)})) {
                    taskIds.add(activity.getLong("activityins.ssctaskid"));
                }
            }
        }
        if (!taskIds.isEmpty()) {
            HRMServiceHelper.invokeHRService("ssc", "ISSCTaskService", "terminateOrDeleteTasks", new Object[] {taskIds});
        }
    }

    /** 离职流程终止：离职状态已终止，记录终止人、时间、原因和说明，未完成的活动随之终止 */
    private static void terminate(DynamicObject bill, Object reasonId, String detail) {
        // The bill is saved before its activities change; terminateActivities touches only pending
        // activities, so finished ones keep their status.
        bill.set("quitstatus", QuitStatusEnum.TERMINATED.getStatus());
        bill.set("terminator", RequestContext.get().getCurrUserId());
        bill.set("terminationtime", new Date());
        // A null reasonId keeps any stored reason, while detail is written even when it is null.
        if (reasonId != null) {
            bill.set("terminationreason", reasonId);
        }
        bill.set("terminationdetail", detail);
        QuitApplyHelper.getInstance().saveOne(bill);
        terminateActivities(bill.getLong("id"));
    }

    /** 离职单据未完成的活动随离职流程终止 */
    private static void terminateActivities(Long quitApplyId) {
        for (ActivityTypeEnum type : ActivityTypeEnum.values()) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(type.getEntity());
            // Each activity type is queried separately because each keeps its status in its own
            // field, and only pending rows are selected.
            for (DynamicObject activity : helper.query("id," + type.getStatusNumber(), new QFilter[] {
                new QFilter("quitapply", "=", quitApplyId),
                new QFilter(type.getStatusNumber(), "=", ActivityStatusEnum.PENDING.getStatus())})) {
                activity.set(type.getStatusNumber(), ActivityStatusEnum.TERMINATED.getStatus());
                helper.saveOne(activity);
            }
        }
    }

    /** 人员的姓名和头像，没有人员时为 null */
    private static Map<String, Object> leader(DynamicObject person) {
        // Returns null for a missing person, which lets buildPersonCardParams tell whether a
        // department leader exists.
        if (person == null) {
            return null;
        }
        Map<String, Object> leader = new HashMap<>(2);
        leader.put("name", person.getString("name"));
        leader.put("headsculpture", person.getString("headsculpture"));
        return leader;
    }
}
