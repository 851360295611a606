// Stand-in for the HR platform's data access of one entity, over the stand-in store.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Meta;
import standin.Platform;
import standin.Query;
import standin.Store;

public class HRBaseServiceHelper {
    private final String entityName;

    /** The data of a form is that of its entity. */
    public HRBaseServiceHelper(String entityName) {
        Meta meta = Meta.of(entityName);
        this.entityName = meta == null ? entityName : meta.entityId();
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

    /** The rows that pass the filters, ordered as "field [asc|desc],..." says. */
    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Store.find(entityName, filters);
        List<String> keys = Arrays.asList(orderBy.split(","));
        Collections.reverse(keys);
        for (String key : keys) {
            String[] parts = key.trim().split("\\s+");
            Comparator<DynamicObject> order = (a, b) -> Query.compare(a.get(parts[0]), b.get(parts[0]));
            rows.sort(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? order.reversed() : order);
        }
        return rows.toArray(new DynamicObject[0]);
    }

    /** A new row of the entity, not stored yet. */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(Meta.typeOf(entityName));
    }

    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject row : Store.find(entityName, filters)) {
            Store.delete(entityName, row.getPkValue());
            Platform.say("deleted " + entityName + " " + row.getPkValue());
        }
    }

    /** Stores the row (a new one gets its id) and returns it. */
    public Object saveOne(DynamicObject row) {
        Store.put(entityName, row);
        Platform.say("stored " + entityName + " " + row.getPkValue());
        return row.getPkValue();
    }

    public int count(QFilter[] filters) {
        return Store.find(entityName, filters).size();
    }

    /** Stores rows that are already stored. */
    public void update(DynamicObject[] rows) {
        save(rows);
    }

    public void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            saveOne(row);
        }
    }
}
