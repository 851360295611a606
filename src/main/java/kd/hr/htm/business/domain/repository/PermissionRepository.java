/*
 * Checks function permission for the user of the current request through PermissionServiceHelper.
 * One eagerly created instance is exposed through getInstance.
 */
package kd.hr.htm.business.domain.repository;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 功能权限
 */
public class PermissionRepository {
    private static final PermissionRepository INSTANCE = new PermissionRepository();

    public static PermissionRepository getInstance() {
        return INSTANCE;
    }

    /** 当前用户是否有该实体该操作的权限项 */
    public boolean checkOperatePermission(String entity, String permItem, String appId) {
        // The user id comes from RequestContext, so the answer depends on which request thread
        // calls it.
        return PermissionServiceHelper.checkFunctionPermission(RequestContext.get().getCurrUserId(), entity, permItem);
    }
}
