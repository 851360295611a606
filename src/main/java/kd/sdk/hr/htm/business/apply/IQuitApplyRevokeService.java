package kd.sdk.hr.htm.business.apply;

import java.util.List;

/**
 * 离职申请撤回扩展点
 */
public interface IQuitApplyRevokeService {

    /**
     * 离职申请撤回之后
     *
     * @param quitApplyIds 撤回的离职单据 id
     */
    void afterApplyRevoke(List<Long> quitApplyIds);
}
