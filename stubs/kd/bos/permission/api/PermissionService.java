// Stand-in for the platform's permission service interface.
package kd.bos.permission.api;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface PermissionService {
    /** The data a user may see of an entity: the rows of the orgs a query right is granted in (null: every org). */
    QFilter getDataPermWithOrg(long userId, String appId, String entityNum, Map<String, Object> customParams);
}
