/*
 * Management version of the handle list. It replaces the filter on the user's activity instances
 * with a filter on the organizations the current user holds permission for on this app and form.
 * Opened forms are tagged with source "manager".
 */
package kd.hr.htm.formplugin.filetransletter;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 *  调档函管理插件
 */
public class FileTransLetterManageListPlugin extends FileTransLetterHandleListPlugin {
    private static final Log logger = LogFactory.getLog(FileTransLetterManageListPlugin.class);

    @Override
    protected void addFilter(List<QFilter> qFilters) {
        // Asks the permission service for the current user's permitted organizations under app
        // "htm", form "htm_filetranslettermanage" and the given permission item.
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(
                RequestContext.get().getCurrUserId(),
                "htm", "htm_filetranslettermanage",
                "47150e89000000ac");
        // A null result adds no filter.
        if (result == null) {
            return;
        }
        logger.info("FileTransLetterManageListPlugin addFilter hasPermOrgResult：{}", SerializationUtils.toJsonString(result));
        // Users with permission on all organizations get no filter. Otherwise, rows are limited to
        // quit applications whose org is in the permitted list.
        if (!result.hasAllOrgPerm()) {
            qFilters.add(new QFilter("quitapply.org", "in", result.getHasPermOrgs()));
        }
    }

    @Override
    protected String getSource() {
        return "manager";
    }
}
