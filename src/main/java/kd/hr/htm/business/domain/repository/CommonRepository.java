/*
 * Static helpers that build a new HRBaseServiceHelper for whatever entity name is passed, so any
 * entity can be read without its own repository. The private constructor keeps the class from
 * being instantiated.
 */
package kd.hr.htm.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 通用查询
 */
public final class CommonRepository {
    private CommonRepository() {
    }

    public static DynamicObject[] queryDynamicObjects(String entity, String fields, QFilter[] filters) {
        return new HRBaseServiceHelper(entity).query(fields, filters);
    }

    /** 实体（或表单的实体）中该 id 的数据，没有时为 null */
    public static DynamicObject queryDynamicObjectByPk(String entity, String fields, Object pk) {
        return new HRBaseServiceHelper(entity).queryOne(fields, pk);
    }
}
