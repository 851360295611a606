/*
 * Single shared repository bound to the htm_certifymange entity. getInstance returns the one
 * static instance, and updateDataOne saves a row through the inherited saveOne.
 */
package kd.hr.htm.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 离职证明仓储
 */
public class CertifyRepository extends HRBaseServiceHelper {
    private static final CertifyRepository INSTANCE = new CertifyRepository();

    private CertifyRepository() {
        super("htm_certifymange");
    }

    public static CertifyRepository getInstance() {
        return INSTANCE;
    }

    /** 更新一条离职证明 */
    public void updateDataOne(DynamicObject row) {
        saveOne(row);
    }
}
