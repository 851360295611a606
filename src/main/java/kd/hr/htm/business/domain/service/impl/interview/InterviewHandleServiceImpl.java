/*
 * Handles submission of a leave interview activity. It copies the answer fields from the submitted
 * activity into one stored answer record keyed by the activity id, then hands over to the
 * inherited task logic set up for the interview activity type.
 */
package kd.hr.htm.business.domain.service.impl.interview;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.repository.InterviewAnswerRepository;
import kd.hr.htm.business.domain.service.impl.activity.ActivityTaskServiceImpl;
import kd.hr.htm.business.domain.service.interview.IInterviewHandleService;
import kd.hr.htm.common.enums.ActivityTypeEnum;

public class InterviewHandleServiceImpl extends ActivityTaskServiceImpl implements IInterviewHandleService {
    /** 访谈的答卷字段 */
    private static final String[] ANSWER_FIELDS = {"answerone", "answeronedetail", "answertwo", "answertwodetail",
        "answerthree", "answerfour", "answerfive", "answerfivedetail"};

    public InterviewHandleServiceImpl() {
        super(ActivityTypeEnum.INTERVIEW);
    }

    /** 保存访谈的答卷，再完成其活动实例的任务 */
    @Override
    public Tuple<Boolean, String> dealSubmit(DynamicObject activity) {
        InterviewAnswerRepository answers = InterviewAnswerRepository.getInstance();
        DynamicObject answer = answers.queryByHandleId("id", activity.getLong("id"));
        // The first submit creates the record and links it to the activity; later submits
        // overwrite that same record.
        if (answer == null) {
            answer = answers.generateEmptyDynamicObject();
            answer.set("interview", activity.getLong("id"));
        }
        for (String field : ANSWER_FIELDS) {
            answer.set(field, activity.get(field));
        }
        // The answers are saved before the parent's dealSubmit runs, and its result is returned
        // unchanged.
        answers.saveOne(answer);
        return super.dealSubmit(activity);
    }
}
