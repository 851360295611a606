// Stand-in for the form platform's list data provider: the rows the list reads through its filters.
package kd.bos.mvc.list;

import java.util.List;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class ListDataProvider {
    private Supplier<List<DynamicObject>> rows;
    private DynamicObjectType type;

    /** Set by the list before it reads. */
    public void setSource(DynamicObjectType type, Supplier<List<DynamicObject>> rows) {
        this.type = type;
        this.rows = rows;
    }

    /** A page of the rows, in a collection of a type of its own (columns may be added to it). */
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection data = new DynamicObjectCollection(type.copy());
        List<DynamicObject> all = rows.get();
        data.addAll(all.subList(Math.min(start, all.size()), Math.min(start + limit, all.size())));
        return data;
    }
}
