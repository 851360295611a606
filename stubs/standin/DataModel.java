// The stand-in data model of a view: its data entity, the changed flag, values set with their events.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;

public class DataModel implements IDataModel {
    private final FormView view;
    private DynamicObject dataEntity;
    private boolean changed;

    public DataModel(FormView view, DynamicObjectType type) {
        this.view = view;
        this.dataEntity = new DynamicObject(type);
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        Object converted = toFieldValue(key, value);
        dataEntity.set(key, converted);
        changed = true;
        view.changed(key, converted);
    }

    /** A basedata field set by id holds the referenced row; a multi-basedata one its rows. */
    private Object toFieldValue(String key, Object value) {
        IDataEntityProperty prop = dataEntity.getDynamicObjectType().getProperty(key);
        if (!(prop instanceof DynamicProperty) || value == null) {
            return value;
        }
        DynamicProperty p = (DynamicProperty) prop;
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
        if ("mulbasedata".equals(p.getKind()) && value instanceof Collection
            && !(value instanceof kd.bos.dataentity.entity.DynamicObjectCollection)) {
            return Store.mulBasedata(p.getRefEntity(), value);
        }
        return value;
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }
}
