// The stand-in data model of a view: its data entity, the fields changed, values set with their events.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DefaultValueCalculator;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.mvc.form.FormView;

public class DataModel implements IDataModel {
    private final FormView view;
    private MainEntityType type;
    private DynamicObject dataEntity;
    private final Set<String> changed = new LinkedHashSet<>();

    public DataModel(FormView view, MainEntityType type) {
        this.view = view;
        this.type = type;
        this.dataEntity = new DynamicObject(type);
    }

    /** The entity type a plug-in gave the form at run time. */
    public void setDataEntityType(MainEntityType type) {
        this.type = type;
        this.dataEntity = new DynamicObject(type);
    }

    /** New data with the defaults of the form's metadata; no change events. */
    public void createNewData() {
        dataEntity = new DynamicObject(type);
        for (IDataEntityProperty prop : type.getProperties()) {
            Object value = DefaultValueCalculator.value(((IFieldHandle) prop).getDefValue2());
            if (value != null) {
                dataEntity.set(prop.getName(), toFieldValue(prop.getName(), value));
            }
        }
        changed.clear();
    }

    /** The data, typed by the form (a form may add fields, an entry, to those of its entity). */
    public void setDataEntity(DynamicObject data) {
        if (data.getDynamicObjectType() != type) {
            DynamicObject typed = new DynamicObject(type);
            typed.raw().putAll(data.raw());
            data = typed;
        }
        this.dataEntity = data;
        changed.clear();
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return type.getProperty(key);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    /** The current row: the last one selected in the entry's grid, else the first. */
    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int[] rows = ((kd.bos.form.control.EntryGrid) view.getControl(entryKey)).getSelectRows();
        return rows.length == 0 ? 0 : rows[rows.length - 1];
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    /** Sets a value; when it differs from the old one the view records it and fires propertyChanged. */
    @Override
    public void setValue(String key, Object value) {
        Object converted = toFieldValue(key, value);
        Object old = dataEntity.get(key);
        if (same(old, converted)) {
            return;
        }
        dataEntity.set(key, converted);
        changed.add(key);
        view.changed(key, old, dataEntity.get(key));
    }

    private static boolean same(Object a, Object b) {
        boolean aEmpty = a == null || "".equals(a);
        boolean bEmpty = b == null || "".equals(b);
        if (aEmpty || bEmpty) {
            return aEmpty && bEmpty;
        }
        Object x = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        Object y = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (x instanceof Number && y instanceof Number || x instanceof Date && y instanceof Date) {
            return Query.compare(x, y) == 0;
        }
        return x.equals(y);
    }

    /** A basedata field set by id holds the referenced row; a multi-basedata one its rows. */
    private Object toFieldValue(String key, Object value) {
        IDataEntityProperty prop = type.getProperty(key);
        if (!(prop instanceof DynamicProperty)) {
            return value;
        }
        DynamicProperty p = (DynamicProperty) prop;
        if (value == null) {
            // on a boolean field null is false
            return "boolean".equals(p.getKind()) ? Boolean.FALSE : null;
        }
        if ("date".equals(p.getKind()) && value instanceof Date) {
            java.time.ZoneId zone = java.time.ZoneId.systemDefault();
            return Date.from(((Date) value).toInstant().atZone(zone).toLocalDate().atStartOfDay(zone).toInstant());
        }
        if ("basedata".equals(p.getKind()) && !(value instanceof DynamicObject)) {
            return Store.row(p.getRefEntity(), value);
        }
        if ("mulbasedata".equals(p.getKind()) && value instanceof Object[]) {
            List<Object> ids = new ArrayList<>();
            for (Object o : (Object[]) value) {
                ids.add(Store.toId(o));
            }
            return Store.mulBasedata(p.getRefEntity(), ids);
        }
        if ("mulbasedata".equals(p.getKind()) && value instanceof Collection && !(value instanceof DynamicObjectCollection)) {
            return Store.mulBasedata(p.getRefEntity(), value);
        }
        return value;
    }

    /** Changed when a field was set since the data was loaded, unless code marked it no business change. */
    @Override
    public boolean getDataChanged() {
        for (String key : changed) {
            IDataEntityProperty prop = type.getProperty(key);
            if (prop == null || dataEntity.getDataEntityState().isBizChanged(prop.getOrdinal())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        if (!dataChanged) {
            changed.clear();
        }
    }

    /** The display names of the changed fields. */
    @Override
    public String getChangeDesc() {
        List<String> names = new ArrayList<>();
        for (String key : changed) {
            IDataEntityProperty prop = type.getProperty(key);
            names.add(prop == null ? key : prop.getDisplayName().getLocaleValue());
        }
        return String.join(", ", names);
    }
}
