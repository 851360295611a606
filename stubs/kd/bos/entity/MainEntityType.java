// Stand-in for the form platform's main entity type (a bill or base data entity).
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType implements Cloneable {
    public MainEntityType(String name, Map<String, ?> fields) {
        super(name, fields);
    }

    private MainEntityType(DynamicObjectType copy) {
        super(copy);
    }

    /** A type of its own with the same properties (properties registered at run time go to the clone only). */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return new MainEntityType(copy());
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        getProperties().forEach(p -> fields.put(p.getName(), p));
        return fields;
    }
}
