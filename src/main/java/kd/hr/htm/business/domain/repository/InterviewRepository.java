/*
 * Single shared repository for the htm_interviewmanage entity, reached through getInstance. update
 * saves one row through the inherited saveOne. query loads the given fields for rows whose id is
 * in the passed list.
 */
package kd.hr.htm.business.domain.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 离职访谈仓储
 */
public class InterviewRepository extends HRBaseServiceHelper {
    private static final InterviewRepository INSTANCE = new InterviewRepository();

    private InterviewRepository() {
        super("htm_interviewmanage");
    }

    public static InterviewRepository getInstance() {
        return INSTANCE;
    }

    /** 更新一条离职访谈 */
    public void update(DynamicObject row) {
        saveOne(row);
    }

    /** 这些 id 的离职访谈 */
    public DynamicObject[] query(String fields, List<Long> ids) {
        return query(fields, new QFilter[] {new QFilter("id", "in", ids)});
    }
}
