// The stand-in platform's session: the open views, the current one, and the record of what happened.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

public final class Platform {
    private static final List<String> JOURNAL = new ArrayList<>();
    private static final List<FormView> VIEWS = new ArrayList<>();
    private static FormView current;

    private Platform() {
    }

    public static void reset() {
        JOURNAL.clear();
        VIEWS.clear();
        current = null;
        Store.reset();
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

    /** Opens a form (a list for list parameters) as a child of the parent view, or at the top. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        FormView view = parameter instanceof ListShowParameter ? new ListView(parameter, parent) : new FormView(parameter, parent);
        VIEWS.add(view);
        view.open();
        return view;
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
        return String.valueOf(value);
    }
}
