// Stand-in for the form platform's data object: a map of values typed by the entity's metadata.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;
import standin.Store;

/**
 * Values by field key. A basedata value may be held as the referenced row or its id: it is read as
 * the row, loaded from the store. Multi-basedata values are rows with fbasedataid, entries rows of
 * the entry type. A dotted key ("org.id") reads through references.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    /** The values as held, references as rows or ids. */
    public Map<String, Object> raw() {
        return values;
    }

    public Object get(String key) {
        int dot = key.indexOf('.');
        if (dot > 0 && type.getProperty(key) == null && !values.containsKey(key)) {
            Object head = get(key.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(key.substring(dot + 1)) : null;
        }
        Object value = values.get(key);
        IDataEntityProperty prop = type.getProperty(key);
        if (!(prop instanceof DynamicProperty)) {
            return value;
        }
        DynamicProperty p = (DynamicProperty) prop;
        switch (p.getKind()) {
            case "basedata":
                if (value == null || value instanceof DynamicObject) {
                    return value;
                }
                // Unlike the platform's data object, which only holds what was loaded into it,
                // this stub reads a basedata value held as an id from Store each time the value is
                // read.
                return Store.row(p.getRefEntity(), value);
            case "mulbasedata":
                if (!(value instanceof DynamicObjectCollection)) {
                    value = Store.mulBasedata(p.getRefEntity(), value);
                    values.put(key, value);
                }
                return value;
            case "entry":
                if (!(value instanceof DynamicObjectCollection)) {
                    EntryType entryType = ((EntryProp) p).getDynamicCollectionItemPropertyType();
                    value = Store.entryRows(entryType, value);
                    values.put(key, value);
                }
                return value;
            default:
                return value == null ? Store.emptyValue(p.getKind()) : value;
        }
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public boolean containsProperty(String key) {
        return type.getProperty(key) != null || values.containsKey(key);
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String key) {
        Object value = get(key);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || "".equals(value) ? 0L : Long.parseLong(String.valueOf(value));
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : "true".equals(String.valueOf(value)) || "1".equals(String.valueOf(value));
    }

    public BigDecimal getBigDecimal(String key) {
        Object value = get(key);
        return value == null || "".equals(value) ? BigDecimal.ZERO : new BigDecimal(String.valueOf(value));
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public LocaleString getLocaleString(String key) {
        Object value = get(key);
        return value instanceof LocaleString ? (LocaleString) value : new LocaleString(value == null ? null : String.valueOf(value));
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object value = get(key);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) {
                rows.add((DynamicObject) o);
            }
        }
        return rows;
    }

    @Override
    public String toString() {
        Object name = values.containsKey("name") ? values.get("name") : values.get("number");
        return type.getName() + "#" + values.get("id") + (name == null ? "" : "(" + name + ")");
    }
}
