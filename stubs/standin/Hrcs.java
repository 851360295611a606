// Stand-in for the activity app "hrcs": its activity instances (handlers, task status, handle time)
// and their operation log are rows; transfer, assign, reject and consent work on them.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;

public final class Hrcs {
    private static final String INS = "hrcs_activityins";
    private static final String LOG = "hrcs_activityinsoprec";

    private Hrcs() {
    }

    /** The activity instance's handlers now: those given. */
    public static void assign(Object insId, Collection<?> userIds, String operate, String note) {
        DynamicObject ins = Store.load(INS, insId);
        ins.set("handlers", new ArrayList<>(ids(userIds)));
        Store.put(INS, ins);
        log(insId, operate, userIds, note);
    }

    /** The current user hands the task on to another user. */
    public static void transfer(Object insId, Object toUserId, String note) {
        DynamicObject ins = Store.load(INS, insId);
        List<Long> handlers = handlerIds(ins);
        handlers.remove(Long.valueOf(RequestContext.get().getCurrUserId()));
        if (!handlers.contains(Store.toId(toUserId))) {
            handlers.add(Store.toId(toUserId));
        }
        ins.set("handlers", handlers);
        Store.put(INS, ins);
        log(insId, "transfer", Collections.singletonList(toUserId), note);
    }

    /** A finished task is sent back to its handlers: rejected, to do again. */
    public static void reject(Object insId, String note) {
        DynamicObject ins = Store.load(INS, insId);
        ins.set("taskstatus", "2");
        ins.set("handletime", null);
        Store.put(INS, ins);
        log(insId, "reject", handlerIds(ins), note);
    }

    /** The user agrees to the task: it is done; a task done already is refused. */
    public static OperationResult consent(Object insId, Object userId, String opinion) {
        DynamicObject ins = Store.load(INS, insId);
        OperationResult result = new OperationResult();
        if ("1".equals(ins.getString("taskstatus"))) {
            result.setSuccess(false);
            result.setMessage("任务已经处理完成，不能再次同意。");
            return result;
        }
        ins.set("taskstatus", "1");
        ins.set("handletime", new Date());
        Store.put(INS, ins);
        Platform.say("hrcs task " + insId + " done by user " + userId);
        return result;
    }

    /** A user joins the task's handlers. */
    public static OperationResult addHandler(Object insId, Object userId) {
        DynamicObject ins = Store.load(INS, insId);
        List<Long> handlers = handlerIds(ins);
        if (!handlers.contains(Store.toId(userId))) {
            handlers.add(Store.toId(userId));
        }
        ins.set("handlers", handlers);
        Store.put(INS, ins);
        Platform.say("hrcs task " + insId + " handlers " + handlers);
        return new OperationResult();
    }

    /** The log records that pass the filter, ordered by "field [desc]", at most limit of them. */
    public static DynamicObjectCollection logs(QFilter filter, String orderBy, int limit) {
        List<DynamicObject> rows = Store.find(LOG, filter);
        String[] order = orderBy.trim().split("\\s+");
        rows.sort((a, b) -> Query.compare(a.get(order[0]), b.get(order[0])));
        if (order.length > 1 && "desc".equalsIgnoreCase(order[1])) {
            Collections.reverse(rows);
        }
        DynamicObjectCollection logs = new DynamicObjectCollection(Meta.typeOf(LOG));
        logs.addAll(rows.subList(0, Math.min(limit, rows.size())));
        return logs;
    }

    private static void log(Object insId, String operate, Collection<?> receivers, String note) {
        DynamicObject log = new DynamicObject(Meta.typeOf(LOG));
        log.set("activityins", Store.toId(insId));
        log.set("creator", RequestContext.get().getCurrUserId());
        log.set("assigntype", operate);
        log.set("mulhandler", new ArrayList<>(ids(receivers)));
        log.set("auditmessage", note);
        log.set("createtime", new Date());
        Store.put(LOG, log);
        Platform.say("hrcs task " + insId + " " + operate + " to " + ids(receivers) + (note == null || note.isEmpty() ? "" : ": " + note));
    }

    private static List<Long> handlerIds(DynamicObject ins) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject handler : (DynamicObjectCollection) ins.get("handlers")) {
            ids.add(Store.toId(handler.get("fbasedataid_id")));
        }
        return ids;
    }

    private static List<Long> ids(Collection<?> values) {
        List<Long> ids = new ArrayList<>();
        values.forEach(v -> ids.add(Store.toId(v instanceof DynamicObject && ((DynamicObject) v).containsProperty("fbasedataid")
            ? ((DynamicObject) v).get("fbasedataid_id") : v)));
        return ids;
    }
}
