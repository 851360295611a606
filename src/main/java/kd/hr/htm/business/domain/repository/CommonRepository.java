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
}
