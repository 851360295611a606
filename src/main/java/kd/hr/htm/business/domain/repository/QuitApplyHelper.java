/*
 * Repository for quit application bills (htm_quitapplybasebill) with one shared instance.
 * getExistBill and getEmpBill both build on livePersonBill, which picks the person's bills that
 * are not terminated and are not the excluded bill. getEmpBill adds the self-service apply type.
 * The other helpers query by an id list or with an explicit sort order.
 */
package kd.hr.htm.business.domain.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.common.enums.QuitApplyTypeEnum;
import kd.hr.htm.common.enums.QuitStatusEnum;

/**
 * 离职申请单仓储
 */
public class QuitApplyHelper extends HRBaseServiceHelper {
    private static final String ENTITY = "htm_quitapplybasebill";
    private static final QuitApplyHelper INSTANCE = new QuitApplyHelper();

    private QuitApplyHelper() {
        super(ENTITY);
    }

    public static QuitApplyHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 该人员的另一张未终止的离职单据
     *
     * @param personId      人员 id
     * @param excludeBillId 不算在内的单据 id
     * @return 单据，没有时为 null
     */
    public DynamicObject getExistBill(Long personId, Long excludeBillId) {
        // Loads only the id, bill number, name and both status fields of the matching bill.
        return queryOne("id,billno,name,billstatus,quitstatus", new QFilter[] {livePersonBill(personId, excludeBillId)});
    }

    /**
     * 该人员的另一张未终止的员工自助离职申请
     *
     * @param personId 人员 id
     * @param billId   不算在内的单据 id
     * @return 单据，没有时为 null
     */
    public DynamicObject getEmpBill(Long personId, Long billId) {
        // Same filter as getExistBill, narrowed further to applytype equal to the EMP type name.
        QFilter filter = livePersonBill(personId, billId).and("applytype", "=", QuitApplyTypeEnum.EMP.getName());
        return queryOne("id,billno,name,billstatus,quitstatus", new QFilter[] {filter});
    }

    /** 这些 id 的单据 */
    public DynamicObject[] query(String fields, List<Long> ids) {
        return query(fields, new QFilter[] {new QFilter("id", "in", ids)});
    }

    /** 按排序（例如 "contractenddate,id asc"）查询 */
    public DynamicObject[] queryWithOrder(String fields, QFilter[] filters, String orderBy) {
        // orderBy is passed as-is to the inherited query, as in the example above.
        return query(fields, filters, orderBy);
    }

    private static QFilter livePersonBill(Long personId, Long excludeBillId) {
        // The three conditions are joined with and; e.g. person 10 with excludeBillId 7 selects
        // person 10's bills other than bill 7 whose quitstatus is not the terminated status.
        return new QFilter("person", "=", personId)
            .and("quitstatus", "!=", QuitStatusEnum.TERMINATED.getStatus())
            .and("id", "!=", excludeBillId);
    }
}
