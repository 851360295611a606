/*
 * Default extension point run after leave applications are revoked; it takes the bill ids and does
 * nothing with them.
 */
package kd.hr.htm.business.domain.service.proxy.impl;

import java.util.List;

import kd.sdk.hr.htm.business.apply.IQuitApplyRevokeService;

/**
 * 离职申请撤回扩展点的默认实现：标准产品在撤回之后没有额外处理
 */
public class QuitApplyRevokeService implements IQuitApplyRevokeService {

    @Override
    public void afterApplyRevoke(List<Long> quitApplyIds) {
        // 标准产品无额外处理，由扩展实现
    }
}
