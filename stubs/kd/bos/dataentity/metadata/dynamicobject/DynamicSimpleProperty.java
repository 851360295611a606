// Stand-in for the form platform's property API: a plain value field.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {
    public DynamicSimpleProperty(String name, String kind) {
        super(name, kind, null);
    }

    /** A property added at run time with its Java type. */
    public DynamicSimpleProperty(String name, Class<?> type, Object defaultValue) {
        super(name, java.util.Date.class.equals(type) ? "date" : Boolean.class.equals(type) ? "boolean"
            : Long.class.equals(type) ? "long" : java.math.BigDecimal.class.equals(type) ? "decimal" : "text", null);
    }
}
