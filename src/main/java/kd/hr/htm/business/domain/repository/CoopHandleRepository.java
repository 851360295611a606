/*
 * Single shared repository for the htm_coophandle entity, reached through getInstance. updateOne
 * saves one row through the inherited saveOne. query narrows the inherited filter query to rows
 * whose id is in the given list.
 */
package kd.hr.htm.business.domain.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 协作任务仓储
 */
public class CoopHandleRepository extends HRBaseServiceHelper {
    private static final CoopHandleRepository INSTANCE = new CoopHandleRepository();

    private CoopHandleRepository() {
        super("htm_coophandle");
    }

    public static CoopHandleRepository getInstance() {
        return INSTANCE;
    }

    /** 更新一条协作任务 */
    public void updateOne(DynamicObject row) {
        saveOne(row);
    }

    /** 这些 id 的协作任务 */
    public DynamicObject[] query(String fields, List<Long> ids) {
        return query(fields, new QFilter[] {new QFilter("id", "in", ids)});
    }
}
