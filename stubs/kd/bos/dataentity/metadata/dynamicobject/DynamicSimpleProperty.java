// Stand-in for the form platform's property API: a plain value field.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicSimpleProperty extends DynamicProperty {
    public DynamicSimpleProperty(String name, String kind) {
        super(name, kind, null);
    }
}
