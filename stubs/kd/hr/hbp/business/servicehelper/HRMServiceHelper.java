// Stand-in for the HR platform's calls into the other HR apps (person data "hrpi", files "hspm"):
// each called method is answered from the rows of the stand-in store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;
import standin.Hrcs;
import standin.Platform;
import standin.Store;

public final class HRMServiceHelper {
    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        switch (service + "." + method) {
            case "IHRPIPersonService.getPersonInfo":
                return map(Store.row("hrpi_person", args[0]));
            case "IHRPIPersonService.getPersonModelId":
                // the current user's person and its employee
                DynamicObject user = Store.row("bos_user", kd.bos.context.RequestContext.get().getCurrUserId());
                Object person = user == null ? null : user.raw().get("person");
                List<DynamicObject> employees = Store.find("hrpi_employee", new QFilter("person", "=", person));
                Map<String, Object> model = new LinkedHashMap<>();
                model.put("person", person);
                model.put("employee", employees.isEmpty() ? null : employees.get(0).getPkValue());
                Map<String, Object> personModel = new LinkedHashMap<>();
                personModel.put("data", model);
                return personModel;
            case "IHRPIPersonService.listPersonAttachs":
                return maps((String) args[1], new QFilter("person", "=", args[0]));
            case "IHRPIEmployeeService.listEmployeeAttachs":
                return maps((String) args[1], new QFilter("employee", "=", args[0]));
            case "IHRPIEmployeeService.getEmpentrel":
                List<Map<String, Object>> rels = maps("hrpi_empentrel", new QFilter("employee", "=", args[0]));
                return rels.isEmpty() ? null : rels.get(0);
            case "IHRPIPersonSyncService.listFieldsInfo":
                return maps((String) args[1], new QFilter("id", "=", args[2]));
            case "IHRPIBlackListService.isExistBlackList":
                return !Store.find("hrpi_blacklist", new QFilter("employee", "=", args[0])).isEmpty();
            case "IHRPIBlackListService.addBlackList":
                return addBlackList((List<?>) args[0]);
            case "IHRCSActivityService.getActivityInsOPRecColl":
                return Hrcs.logs((QFilter) args[1], (String) args[2], (Integer) args[3]);
            case "IHRCSActivityService.assignActivityIns":
                Hrcs.assign(args[0], (Collection<?>) args[1], "assign", (String) args[2]);
                return null;
            case "IHRCSActivityService.transferActivityIns":
                Hrcs.transfer(args[0], args[1], (String) args[2]);
                return null;
            case "IHRCSActivityService.rejectActivityIns":
                Hrcs.reject(args[0], (String) args[1]);
                return null;
            case "IHRCSActivityService.consentActivityIns":
                return Hrcs.consent(args[0], args[1], (String) args[2]);
            case "IHRCSActivityService.addActivityInsHandler":
                return Hrcs.addHandler(args[0], args[1]);
            default:
                throw new UnsupportedOperationException("no stand-in for " + app + " " + service + "." + method);
        }
    }

    public static Object invokeHRService(String app, String service, String method, Object[] args) {
        switch (service + "." + method) {
            case "IHSPMService.getErmanfile":
                return map(Store.row("hspm_ermanfile", args[0]));
            case "IHPFSPersonChgService.getActionResByBill":
                Map<String, Object> actions = new LinkedHashMap<>();
                actions.put("data", actionIds(args[0]));
                return actions;
            case "ISSCTaskService.terminateOrDeleteTasks":
                // the shared-service centre: a task nobody took yet is deleted, a task taken is terminated
                for (Object taskId : (Collection<?>) args[0]) {
                    DynamicObject task = Store.row("ssc_task", taskId);
                    if (task == null || "0".equals(task.getString("status"))) {
                        Store.delete("ssc_task", taskId);
                        Platform.say("ssc task " + taskId + " deleted");
                    } else {
                        task.set("status", "terminated");
                        Platform.say("ssc task " + taskId + " terminated");
                    }
                }
                return null;
            default:
                // As above, only these two methods get an answer. Any other call throws instead of
                // reaching the named app's service.
                throw new UnsupportedOperationException("no stand-in for " + app + " " + service + "." + method);
        }
    }

    /** Calls into another app's business service; the call is recorded and answered as succeeded. */
    public static Object invokeBizService(String cloud, String app, String service, String method, Object[] args) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", true);
        switch (service + "." + method) {
            case "IHSPMService.quitRevoke":
            case "IHSPMService.quitEffect":
                Platform.say(app + " " + method + " " + Platform.fmt(args[0]));
                return result;
            case "IHPFSPersonChgService.isSuccessBill":
                result.put("data", !Store.find("hpfs_chgrecord", personChange((Map<?, ?>) args[0])).isEmpty());
                return result;
            case "IHPFSPersonChgService.saveEffectBill":
                // the person-change app keeps the change of the quit bill, not effective yet
                Map<?, ?> bill = (Map<?, ?>) args[0];
                DynamicObject change = new DynamicObject(standin.Meta.typeOf("hpfs_chgrecord"));
                change.set("bizbillid", Store.toId(bill.get("billId")));
                change.set("action", Store.toId(bill.get("actionId")));
                change.set("person", Store.toId(bill.get("personId")));
                change.set("name", "离职");
                change.set("effectstatus", "0");
                Store.put("hpfs_chgrecord", change);
                Platform.say("hpfs person change of bill " + bill.get("billId") + " saved");
                return result;
            case "IHPFSPersonChgService.getActionResByBillSource":
                List<Map<String, Object>> actions = new ArrayList<>();
                for (Long id : actionIds(args[0])) {
                    Map<String, Object> action = new LinkedHashMap<>();
                    action.put("id", id);
                    actions.add(action);
                }
                result.put("data", actions);
                return result;
            case "IHPFSPersonChgService.handleSuccess":
                for (DynamicObject record : Store.find("hpfs_chgrecord", personChange((Map<?, ?>) args[0]))) {
                    record.set("effectstatus", "1");
                    Store.put("hpfs_chgrecord", record);
                    Platform.say("hpfs person change " + record.getPkValue() + " effective");
                }
                return result;
            default:
                // A method not listed here also throws instead of reaching the named cloud and
                // app. The listed ones are handled here and are not sent to any other app.
                throw new UnsupportedOperationException("no stand-in for " + cloud + " " + app + " " + service + "." + method);
        }
    }

    /** The blacklist of the core HR app: a row per employee; rows without an employee or a reason are refused. */
    private static boolean addBlackList(List<?> params) {
        for (Object param : params) {
            Map<?, ?> row = (Map<?, ?>) param;
            if (row.get("employee") == null || row.get("reason") == null) {
                Platform.say("blacklist refused " + Platform.fmt(row));
                return false;
            }
        }
        for (Object param : params) {
            DynamicObject row = new DynamicObject(standin.Meta.typeOf("hrpi_blacklist"));
            ((Map<?, ?>) param).forEach((k, v) -> row.set(String.valueOf(k), v));
            Store.put("hrpi_blacklist", row);
            Platform.say("blacklisted employee " + row.get("employee"));
        }
        return true;
    }

    /** The person-change app's change actions that the bill of that form may carry. */
    private static List<Long> actionIds(Object billFormId) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject action : Store.find("hpfs_chgaction", new QFilter("billsource", "=", billFormId))) {
            ids.add(action.getLong("id"));
        }
        return ids;
    }

    private static QFilter personChange(Map<?, ?> bill) {
        return new QFilter("bizbillid", "=", bill.get("billId")).and("action", "=", bill.get("actionId"));
    }

    private static List<Map<String, Object>> maps(String entity, QFilter filter) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : Store.find(entity, filter)) {
            result.add(map(row));
        }
        return result;
    }

    /** A row as the HR services hand it on: plain values, and a reference as its id under "x" and "x_id". */
    private static Map<String, Object> map(DynamicObject row) {
        if (row == null) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<>(row.raw());
        for (IDataEntityProperty prop : row.getDynamicObjectType().getProperties()) {
            if (prop instanceof DynamicProperty && "basedata".equals(((DynamicProperty) prop).getKind())) {
                Long id = Store.toId(row.raw().get(prop.getName()));
                map.put(prop.getName(), id);
                map.put(prop.getName() + "_id", id);
            }
        }
        return map;
    }
}
