// Stand-in for the form platform's property API: a field of an entity with its plain type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final String kind;
    private final String refEntity;

    public DynamicProperty(String name, String kind, String refEntity) {
        this.name = name;
        this.kind = kind;
        this.refEntity = refEntity;
    }

    /** A property from its metadata: a type name, "basedata:x", "mulbasedata:x" or an entry's fields. */
    @SuppressWarnings("unchecked")
    public static DynamicProperty of(String name, Object spec) {
        if (spec instanceof Map) {
            return new EntryProp(name, new EntryType(name, (Map<String, Object>) spec));
        }
        String text = String.valueOf(spec);
        int colon = text.indexOf(':');
        if (colon > 0) {
            return new DynamicProperty(name, text.substring(0, colon), text.substring(colon + 1));
        }
        return new DynamicSimpleProperty(name, text);
    }

    @Override
    public String getName() {
        return name;
    }

    /** text, int, long, decimal, date, datetime, boolean, combo, basedata, mulbasedata or entry. */
    public String getKind() {
        return kind;
    }

    /** The referenced entity of a basedata or mulbasedata field. */
    public String getRefEntity() {
        return refEntity;
    }
}
