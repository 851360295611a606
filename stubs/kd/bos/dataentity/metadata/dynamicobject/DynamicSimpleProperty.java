// Stand-in for the form platform's property API: a plain value field.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {
    public DynamicSimpleProperty(String name, String kind) {
        super(name, kind, null);
    }

    /** A property added at run time with its Java type; its kind is "text". */
    public DynamicSimpleProperty(String name, Class<?> type, Object defaultValue) {
        super(name, "text", null);
    }
}
