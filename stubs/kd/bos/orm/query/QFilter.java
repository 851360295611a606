// Stand-in for the form platform's query filter: a condition with and/or nests, evaluated in memory by standin.Query.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, "is not null", null);
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** The nested filters, each as {"and"|"or", QFilter}, in the order they were joined. */
    public List<Object[]> getNests() {
        return nests;
    }

    @Override
    public String toString() {
        Object shown = value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : value;
        if (shown instanceof Collection) {
            shown = new ArrayList<>((Collection<?>) shown);
        }
        StringBuilder text = new StringBuilder(property + " " + cp + (cp.startsWith("is ") ? "" : " " + shown));
        for (Object[] nest : nests) {
            text.insert(0, "(").append(" ").append(nest[0]).append(" ").append(nest[1]).append(")");
        }
        return text.toString();
    }
}
