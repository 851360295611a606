// The stand-in platform's session: the open views, the current one, and the record of what happened.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public final class Platform {
    private static final List<String> JOURNAL = new ArrayList<>();
    private static final List<FormView> VIEWS = new ArrayList<>();
    private static FormView current;
    private static final List<Object[]> CONFIRMS = new ArrayList<>();
    private static int pages;

    private Platform() {
    }

    public static void reset() {
        JOURNAL.clear();
        VIEWS.clear();
        current = null;
        CONFIRMS.clear();
        pages = 0;
        Store.reset();
        MutexHelper.reset();
        kd.bos.cache.AppCache.clear();
        kd.bos.dlock.DLock.reset();
        RequestContext.get().setCurrUserId(1L);
    }

    public static void say(String line) {
        JOURNAL.add(line);
    }

    /** What happened since the last call. */
    public static List<String> drain() {
        List<String> lines = new ArrayList<>(JOURNAL);
        JOURNAL.clear();
        return lines;
    }

    /** Opens a form (a list for list parameters) as a child of the parent view, or at the top; null when refused. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        String target = parameter.getOpenStyle().getTargetKey();
        if (parent != null && target != null) {
            // a form shown in a container takes the place of the one shown there before
            VIEWS.removeIf(v -> v.getParent() == parent && target.equals(v.getFormShowParameter().getOpenStyle().getTargetKey()));
        }
        // a form with data of its own is shown with the platform's bill parameters
        Meta meta = Meta.of(parameter.getFormId());
        if (parameter instanceof BaseShowParameter && !(parameter instanceof BillShowParameter) && meta != null
            && (meta.json.containsKey("entity") || meta.json.containsKey("fields"))) {
            BillShowParameter bill = new BillShowParameter();
            parameter.copyTo(bill);
            bill.setPkId(((BaseShowParameter) parameter).getPkId());
            parameter = bill;
        }
        // the platform keeps show parameters as JSON: custom parameters come back as JSON values
        Map<String, Object> params = JSON.parseObject(JSON.toJSONString(parameter.getCustomParams()), Feature.OrderedField);
        keepLongs(parameter.getCustomParams(), params);
        parameter.getCustomParams().clear();
        parameter.setCustomParams(params);
        FormView view = parameter instanceof ListShowParameter ? new ListView(parameter, parent) : new FormView(parameter, parent);
        VIEWS.add(view);
        if (!view.open()) {
            VIEWS.remove(view);
            return null;
        }
        return view;
    }

    /** A number that went in as a Long (an id, also in a list or map) comes back as a Long, not an Integer. */
    @SuppressWarnings("unchecked")
    private static Object keepLongs(Object in, Object out) {
        if (in instanceof Long && out instanceof Integer) {
            return ((Integer) out).longValue();
        }
        if (in instanceof Map && out instanceof Map) {
            ((Map<Object, Object>) out).replaceAll((k, v) -> keepLongs(((Map<?, ?>) in).get(k), v));
        }
        Object[] items = in instanceof Collection ? ((Collection<?>) in).toArray() : in instanceof Object[] ? (Object[]) in : null;
        if (items != null && out instanceof List && items.length == ((List<?>) out).size()) {
            List<Object> list = (List<Object>) out;
            for (int i = 0; i < items.length; i++) {
                list.set(i, keepLongs(items[i], list.get(i)));
            }
        }
        return out;
    }

    /** Keeps a view that was not opened through the platform (a page of another app). */
    public static void register(FormView view) {
        VIEWS.add(view);
    }

    public static String newPageId(String formId) {
        return formId + "#" + (++pages);
    }

    public static FormView findPage(String pageId) {
        for (FormView view : VIEWS) {
            if (view.getPageId().equals(pageId)) {
                return view;
            }
        }
        return null;
    }

    /** A confirm box shown by a view, waiting for `answer`. */
    public static void confirm(FormView view, ConfirmCallBackListener listener) {
        CONFIRMS.add(new Object[] {view, listener});
    }

    /** Answers the last confirm box: Yes (or OK), No, Cancel. */
    public static void answer(String answer) {
        if (CONFIRMS.isEmpty()) {
            throw new IllegalStateException("no confirm box is open");
        }
        Object[] confirm = CONFIRMS.remove(CONFIRMS.size() - 1);
        ConfirmCallBackListener listener = (ConfirmCallBackListener) confirm[1];
        MessageBoxResult result = "OK".equals(answer) ? MessageBoxResult.Yes : MessageBoxResult.valueOf(answer);
        AbstractFormPlugin plugin = listener == null ? null : listener.getPlugin();
        if (listener != null && plugin == null) {
            for (AbstractFormPlugin candidate : ((FormView) confirm[0]).getPlugins()) {
                if (candidate.getPluginName().equals(listener.getPluginName())) {
                    plugin = candidate;
                }
            }
        }
        if (plugin != null) {
            plugin.confirmCallBack(new MessageBoxClosedEvent(confirm[0], listener.getCallBackId(), result));
        }
    }

    public static FormView current() {
        return current;
    }

    public static void setCurrent(FormView view) {
        current = view;
    }

    /** The open view of that form last opened, or null. */
    public static FormView find(String formId) {
        for (int i = VIEWS.size() - 1; i >= 0; i--) {
            if (VIEWS.get(i).getFormId().equals(formId)) {
                return VIEWS.get(i);
            }
        }
        return null;
    }

    public static void closed(FormView view) {
        VIEWS.remove(view);
        if (current == view) {
            current = view.getParent();
        }
    }

    public static String describe(FormShowParameter p) {
        StringJoiner text = new StringJoiner(", ", "(", ")");
        text.add(p.getOpenStyle().getShowType() + (p.getOpenStyle().getTargetKey() == null ? "" : " in " + p.getOpenStyle().getTargetKey()));
        if (!(p instanceof ListShowParameter)) {
            text.add(String.valueOf(p.getStatus()));
        }
        if (p instanceof BaseShowParameter && ((BaseShowParameter) p).getPkId() != null) {
            text.add("pk " + ((BaseShowParameter) p).getPkId());
        }
        if (p.getCaption() != null) {
            text.add("caption " + p.getCaption());
        }
        if (!p.getCustomParams().isEmpty()) {
            text.add("params " + fmt(p.getCustomParams()));
        }
        return text.toString();
    }

    /** The texts of a control's metadata and its items, in order. */
    public static List<String> texts(Object metadata) {
        List<String> texts = new ArrayList<>();
        if (metadata instanceof Map) {
            Object text = ((Map<?, ?>) metadata).get("text");
            if (text != null && !"".equals(text)) {
                texts.add(String.valueOf(text));
            }
            ((Map<?, ?>) metadata).values().forEach(v -> texts.addAll(texts(v)));
        } else if (metadata instanceof Collection) {
            ((Collection<?>) metadata).forEach(v -> texts.addAll(texts(v)));
        }
        return texts;
    }

    /** A value as the scenario output shows it. */
    public static String fmt(Object value) {
        if (value instanceof Date) {
            String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
            return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
        }
        if (value instanceof Map) {
            StringJoiner text = new StringJoiner(", ", "{", "}");
            ((Map<?, ?>) value).forEach((k, v) -> text.add(k + "=" + fmt(v)));
            return text.toString();
        }
        if (value instanceof Collection) {
            StringJoiner text = new StringJoiner(", ", "[", "]");
            ((Collection<?>) value).forEach(v -> text.add(fmt(v instanceof DynamicObject && ((DynamicObject) v).containsProperty("fbasedataid")
                ? ((DynamicObject) v).get("fbasedataid") : v)));
            return text.toString();
        }
        if (value instanceof Object[]) {
            return fmt(java.util.Arrays.asList((Object[]) value));
        }
        if (value == null || value instanceof CharSequence || value instanceof Number || value instanceof Boolean
            || value instanceof Enum || value instanceof DynamicObject) {
            return String.valueOf(value);
        }
        try {
            if (value.getClass().getMethod("toString").getDeclaringClass() != Object.class) {
                return String.valueOf(value);
            }
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
        return JSON.toJSONString(value);
    }
}
