/*
 * Single shared repository for the htm_interviewanswer entity. queryByHandleId loads one answer
 * sheet by matching the interview field against the given id.
 */
package kd.hr.htm.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 离职访谈答卷仓储
 */
public class InterviewAnswerRepository extends HRBaseServiceHelper {
    private static final InterviewAnswerRepository INSTANCE = new InterviewAnswerRepository();

    private InterviewAnswerRepository() {
        super("htm_interviewanswer");
    }

    public static InterviewAnswerRepository getInstance() {
        return INSTANCE;
    }

    /** 该访谈的答卷，没有时为 null */
    public DynamicObject queryByHandleId(String fields, Long interviewId) {
        // The id passed in is matched against the interview field, not against the answer's own
        // id.
        return queryOne(fields, new QFilter[] {new QFilter("interview", "=", interviewId)});
    }
}
