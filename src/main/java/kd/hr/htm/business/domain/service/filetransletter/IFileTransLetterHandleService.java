/*
 * Declares file-transfer-letter handling: listing the activity instances a user handles (null
 * means the current user), and submitting a letter by completing its activity instance's task.
 * getInstance returns a new FileTransLetterHandleServiceImpl on every call.
 */
package kd.hr.htm.business.domain.service.filetransletter;

import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.impl.filetransletter.FileTransLetterHandleServiceImpl;

/**
 * 调档函处理
 */
public interface IFileTransLetterHandleService {

    static IFileTransLetterHandleService getInstance() {
        return new FileTransLetterHandleServiceImpl();
    }

    /** 该用户（null 为当前用户）处理的调档函活动实例 */
    List<Long> getActivityInsOfUser(Long userId);

    /** 提交调档函：完成其活动实例的任务 */
    Tuple<Boolean, String> dealSubmit(DynamicObject activity);
}
