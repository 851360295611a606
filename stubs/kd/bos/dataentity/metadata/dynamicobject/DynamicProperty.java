// Stand-in for the form platform's property API: a field of an entity with its plain type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;

public class DynamicProperty implements IDataEntityProperty, IFieldHandle {
    private final String name;
    private final String kind;
    private final String refEntity;
    private LocaleString displayName;
    private Object defValue;
    private int ordinal;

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

    @Override
    public LocaleString getDisplayName() {
        if (displayName == null) {
            displayName = new LocaleString(name);
        }
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = new LocaleString(displayName);
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    /** The default value the form's metadata gives the field ("$user": the current user, "$now"). */
    @Override
    public FieldDefValue getDefValue2() {
        return defValue == null ? null : new FieldDefValue(defValue);
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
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
