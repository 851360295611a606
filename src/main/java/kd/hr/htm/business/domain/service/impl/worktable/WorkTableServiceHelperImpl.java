package kd.hr.htm.business.domain.service.impl.worktable;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.service.worktable.IWorkTableServiceHelper;

public class WorkTableServiceHelperImpl implements IWorkTableServiceHelper {

    @Override
    public List<Long> getMulBaseDataIdListByStr(String idsStr) {
        if (HRStringUtils.isEmpty(idsStr)) {
            return new ArrayList<>();
        }
        return JSON.parseArray(idsStr, Long.class);
    }
}
