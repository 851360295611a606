/*
 * Builds organization filters for leave workbench pages from org id arrays cached on the view two
 * levels up.
 */
package kd.hr.htm.business.domain.service.impl.worktable;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.service.worktable.IWorkTableServiceHelper;

public class WorkTableServiceHelperImpl implements IWorkTableServiceHelper {

    @Override
    public List<Long> getMulBaseDataIdListByStr(String idsStr) {
        // Null or empty text gives a new empty list. Other text is parsed by fastjson as a JSON
        // array of longs, so "[100,101]" gives [100, 101].
        if (HRStringUtils.isEmpty(idsStr)) {
            return new ArrayList<>();
        }
        return JSON.parseArray(idsStr, Long.class);
    }

    @Override
    public QFilter getOrgFilter(IFormView view, String adminOrgPath, String orgPath) {
        // The page cache two views up is read, so the view must sit exactly two levels below the
        // page that holds the org choices.
        IPageCache pageCache = view.getParentView().getParentView().getPageCache();
        // Starting from "id is not null" matches every row, so the filter is never null and only
        // narrows when an org list is cached.
        QFilter filter = QFilter.isNotNull("id");
        String adminOrgs = pageCache.get("baffiliateadminorg");
        if (HRStringUtils.isNotEmpty(adminOrgs)) {
            filter.and(new QFilter(adminOrgPath, "in", getMulBaseDataIdListByStr(adminOrgs)));
        }
        String orgs = pageCache.get("org");
        if (HRStringUtils.isNotEmpty(orgs)) {
            filter.and(new QFilter(orgPath, "in", getMulBaseDataIdListByStr(orgs)));
        }
        return filter;
    }
}
