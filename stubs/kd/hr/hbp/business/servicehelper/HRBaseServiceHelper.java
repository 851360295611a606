// Stand-in for the HR platform's data access of one entity, over the stand-in store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Platform;
import standin.Store;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /** The row of that id (all its fields, the ones asked for among them), or null. */
    public DynamicObject queryOne(String fields, Object pk) {
        return Store.load(entityName, pk);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        List<DynamicObject> rows = Store.find(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return Store.find(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** Stores the row (a new one gets its id) and returns it. */
    public Object saveOne(DynamicObject row) {
        Store.put(entityName, row);
        Platform.say("stored " + entityName + " " + row.getPkValue());
        return row.getPkValue();
    }

    public void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            saveOne(row);
        }
    }
}
