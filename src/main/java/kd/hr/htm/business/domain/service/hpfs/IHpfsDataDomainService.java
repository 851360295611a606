package kd.hr.htm.business.domain.service.hpfs;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.htm.business.domain.service.impl.hpfs.HpfsDataDomainServiceImpl;

/**
 * 人员变动（hpfs）数据服务
 */
public interface IHpfsDataDomainService {

    static IHpfsDataDomainService getInstance() {
        return new HpfsDataDomainServiceImpl();
    }

    /**
     * 变动操作的规则给字段的默认值
     *
     * @param actionId 变动操作 id
     * @param field    字段标识，例如 laborrelstatus
     * @return 默认值（基础资料），没有时为空集合
     */
    DynamicObjectCollection gettNewChgRuleMapDefultValues(Long actionId, String field);

    /**
     * 回滚离职单据写入的人员变动
     *
     * @param billId   离职单据 id
     * @param actionId 变动操作 id
     * @param billNo   单据编号
     * @return 不能回滚的原因，回滚完成时为空串
     */
    String dataRollback(Long billId, Long actionId, String billNo);
}
