package kd.hr.htm.business.domain.service.impl.hpfs;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.business.domain.service.hpfs.IHpfsDataDomainService;

public class HpfsDataDomainServiceImpl implements IHpfsDataDomainService {

    @Override
    public DynamicObjectCollection gettNewChgRuleMapDefultValues(Long actionId, String field) {
        DynamicObjectCollection values = new DynamicObjectCollection();
        DynamicObject[] rules = new HRBaseServiceHelper("hpfs_chgrule").query("id,entity,value", new QFilter[] {
            new QFilter("action", "=", actionId), new QFilter("field", "=", field)});
        for (DynamicObject rule : rules) {
            DynamicObject value = new HRBaseServiceHelper(rule.getString("entity")).queryOne("id,name", rule.getLong("value"));
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }
}
