// Stand-in for the form platform's main entity type (a bill or base data entity).
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name, Map<String, ?> fields) {
        super(name, fields);
    }
}
