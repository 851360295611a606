package kd.hr.htm.business.domain.service.worktable;

import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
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

    /**
     * 工作台所选组织的过滤条件：首页页面缓存 "baffiliateadminorg"、"org" 中的 id 数组，没有值的部分不过滤
     *
     * @param view 工作台上的页面
     * @param adminOrgPath 行政组织字段
     * @param orgPath 业务组织字段
     * @return 过滤条件，不为 null
     */
    QFilter getOrgFilter(IFormView view, String adminOrgPath, String orgPath);
}
