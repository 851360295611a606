/*
 * File transfer letter task handling, with all behaviour inherited from ActivityTaskServiceImpl
 * and configured for the FILETRANSLETTER activity type.
 */
package kd.hr.htm.business.domain.service.impl.filetransletter;

import kd.hr.htm.business.domain.service.filetransletter.IFileTransLetterHandleService;
import kd.hr.htm.business.domain.service.impl.activity.ActivityTaskServiceImpl;
import kd.hr.htm.common.enums.ActivityTypeEnum;

public class FileTransLetterHandleServiceImpl extends ActivityTaskServiceImpl implements IFileTransLetterHandleService {

    public FileTransLetterHandleServiceImpl() {
        super(ActivityTypeEnum.FILETRANSLETTER);
    }
}
