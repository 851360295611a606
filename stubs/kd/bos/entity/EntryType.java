// Stand-in for the form platform's entry type: the fields of one entry row.
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryType extends DynamicObjectType {
    public EntryType(String name, Map<String, ?> fields) {
        super(name, fields);
    }
}
