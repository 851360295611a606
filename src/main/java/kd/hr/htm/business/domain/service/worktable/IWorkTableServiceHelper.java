package kd.hr.htm.business.domain.service.worktable;

import java.util.List;

import kd.hr.htm.business.domain.service.impl.worktable.WorkTableServiceHelperImpl;

/**
 * 离职工作台
 */
public interface IWorkTableServiceHelper {

    static IWorkTableServiceHelper getInstance() {
        return new WorkTableServiceHelperImpl();
    }

    /**
     * 多选基础资料的 id 文本转为 id 列表
     *
     * @param idsStr JSON 数组文本，例如 "[100,101]"
     * @return id 列表，空文本为空列表
     */
    List<Long> getMulBaseDataIdListByStr(String idsStr);
}
