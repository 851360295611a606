/*
 * Before the calendar form binds data, it finds the current user's employee, resolves that
 * employee's first work calendar, and puts the calendar id and the app key "htm" into the form's
 * custom parameters. It then copies the administrative-org and business-org filter strings from
 * the grandparent view's page cache into a "params" map. These are the same keys that
 * QuitWorktablePlugin writes to its own page cache.
 */
package kd.hr.htm.formplugin.worktable;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

import net.sf.json.JSONObject;

public class QuitCalendarPlugin extends HRDynamicFormBasePlugin {

    private static final Log LOGGER = LogFactory.getLog(QuitCalendarPlugin.class);

    @Override
    public void beforeBindData(EventObject object){
        super.beforeBindData(object);
        // The id is null when the person service returns no "data"; the null is still passed on to
        // the calendar lookup.
        Long employeeId = getEmployeeId();
        Long wpId = this.getWpIdByEmployeeId(employeeId);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        showParameter.setCustomParam("wpId",wpId);
        showParameter.setCustomParam("app","htm");

        Map<String,Object> params = new HashMap<>(4);
        // 从上上级页面缓存中带入组织过滤条件
            if(getView().getParentView() == null || getView().getParentView().getParentView() == null){
                return;
            }
            IPageCache pageCache = getView().getParentView().getParentView().getPageCache();
            // The cached strings are passed through as they are, without parsing.
            String adminorgStr = pageCache.get("baffiliateadminorg");
            String orgStr = pageCache.get("org");
            params.put("baffiliateadminorg",adminorgStr);
            params.put("org",orgStr);
            showParameter.setCustomParam("params",params);

    }

    private Long getEmployeeId() {
        Map<String, Object> personMap = (Map<String, Object>) HRMServiceHelper
                .invokeHRMPService("hrpi", "IHRPIPersonService", "getPersonModelId", new Object[0]);
        Object personInfo = personMap == null ? null : personMap.get("data");
        Long employeeId = null;
        if (personInfo!= null) {
            // The "data" value is turned into a JSON object so that its "employee" entry can be
            // read and converted to a Long.
            employeeId = HRJSONUtils.getLongValOfCustomParam(JSONObject.fromObject(personInfo).get("employee"));
        }
        LOGGER.info(MessageFormat.format("QuitCalendarPlugin.getPersonId,personInfo = {0}", personMap));
        return employeeId;
    }

    /**
     * Returns the workcalendar_id of the first calendar relation, or 0 when the employee has none or the
     * service returns no list.
     */
    private Long getWpIdByEmployeeId(Long employeeId){
        List<Map<String, Object>> workCalenRelList = (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                "hrpi","IHRPIEmployeeService","listEmployeeAttachs",new Object[]{employeeId,"hrpi_workcalenrel"});
        if (workCalenRelList != null && workCalenRelList.size() > 0){
            // When an employee has several calendar relations, only the first one in the returned
            // list is used.
            return (Long)workCalenRelList.get(0).get("workcalendar_id");
        }
        return 0L;
    }
}
