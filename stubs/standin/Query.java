// The stand-in database's query engine: evaluates QFilter conditions on stored rows.
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class Query {
    private Query() {
    }

    public static boolean test(DynamicObject row, QFilter... filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !test(row, filter)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean test(DynamicObject row, QFilter filter) {
        boolean result = holds(values(row, filter.getProperty()), filter.getCP(), filter.getValue());
        for (Object[] nest : filter.getNests()) {
            boolean next = test(row, (QFilter) nest[1]);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    /** The values a dotted path reaches, fanning out over entry rows and multi-basedata rows. */
    public static List<Object> values(Object from, String path) {
        if (from instanceof Collection) {
            List<Object> all = new ArrayList<>();
            ((Collection<?>) from).forEach(o -> all.addAll(values(o, path)));
            return all;
        }
        if (!(from instanceof DynamicObject)) {
            return Collections.singletonList(null);
        }
        DynamicObject obj = (DynamicObject) from;
        if (obj.containsProperty(path)) {
            return Collections.singletonList(obj.get(path));
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            return Collections.singletonList(null);
        }
        Object head = obj.get(path.substring(0, dot));
        if (head instanceof Collection && path.substring(dot + 1).indexOf('.') < 0
            && !"fbasedataid".equals(path.substring(dot + 1))) {
            // a multi-basedata field read by a field of the referenced rows: "field.number"
            List<Object> all = new ArrayList<>();
            for (Object r : (Collection<?>) head) {
                DynamicObject rowObj = (DynamicObject) r;
                all.addAll(values(rowObj.containsProperty("fbasedataid") ? rowObj.get("fbasedataid") : rowObj,
                    path.substring(dot + 1)));
            }
            return all;
        }
        return values(head, path.substring(dot + 1));
    }

    private static boolean holds(List<Object> values, String cp, Object expected) {
        for (Object value : values) {
            if (holds(value, cp, expected)) {
                return true;
            }
        }
        return values.isEmpty() && ("is null".equals(cp) || "not in".equals(cp) || "!=".equals(cp));
    }

    private static boolean holds(Object value, String cp, Object expected) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        switch (cp) {
            case "=":
                return compare(value, expected) == 0;
            case "!=":
            case "<>":
                return compare(value, expected) != 0;
            case ">":
                return value != null && compare(value, expected) > 0;
            case ">=":
                return value != null && compare(value, expected) >= 0;
            case "<":
                return value != null && compare(value, expected) < 0;
            case "<=":
                return value != null && compare(value, expected) <= 0;
            case "in":
                return in(value, expected);
            case "not in":
                return !in(value, expected);
            case "is null":
                return value == null || "".equals(value);
            case "is not null":
                return value != null && !"".equals(value);
            case "like":
            case "ftlike":
                return value != null && like(String.valueOf(value), String.valueOf(expected));
            case "not like":
                return value == null || !like(String.valueOf(value), String.valueOf(expected));
            default:
                throw new IllegalArgumentException("compare operator not known: " + cp);
        }
    }

    private static boolean like(String value, String pattern) {
        if (!pattern.contains("%")) {
            return value.contains(pattern);
        }
        StringBuilder regex = new StringBuilder();
        for (String part : pattern.split("%", -1)) {
            regex.append(java.util.regex.Pattern.quote(part)).append(".*");
        }
        return value.matches(regex.substring(0, regex.length() - 2));
    }

    private static boolean in(Object value, Object expected) {
        Collection<?> options = expected instanceof Collection ? (Collection<?>) expected
            : expected instanceof Object[] ? Arrays.asList((Object[]) expected)
            : expected instanceof long[] ? Arrays.asList(Arrays.stream((long[]) expected).boxed().toArray())
            : Collections.singletonList(expected);
        for (Object option : options) {
            if (compare(value, option) == 0) {
                return true;
            }
        }
        return false;
    }

    /** Compares a stored value with a filter value: numbers by value, dates by time, the rest as text. */
    public static int compare(Object a, Object b) {
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            // a boolean field without a value is false
            return Boolean.compare(truth(a), truth(b));
        }
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof Date || b instanceof Date) {
            return Long.compare(time(a), time(b));
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static boolean truth(Object o) {
        return o instanceof Boolean ? (Boolean) o : "1".equals(String.valueOf(o)) || "true".equals(String.valueOf(o));
    }

    private static long time(Object o) {
        return o instanceof Date ? ((Date) o).getTime() : Store.parseDate(String.valueOf(o)).getTime();
    }

    private static BigDecimal number(Object o) {
        if (o instanceof Number) {
            return new BigDecimal(String.valueOf(o));
        }
        String text = String.valueOf(o);
        return text.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(text) : null;
    }
}
