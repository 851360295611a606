/*
 * Reads personnel-change data for a leave process: the default values that change rules set up for
 * one action and field, and a rollback that deletes a bill's change records for an action unless
 * one of them has taken effect. Both methods query through HRBaseServiceHelper with equality
 * filters and keep no state between calls.
 */
package kd.hr.htm.business.domain.service.impl.hpfs;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.business.domain.service.hpfs.IHpfsDataDomainService;

public class HpfsDataDomainServiceImpl implements IHpfsDataDomainService {
    /** 人员变动记录的生效状态：已生效 */
    private static final String EFFECTIVE = "1";

    /**
     * Each hpfs_chgrule row matching the action and field names another entity and a record id in
     * it. That record's id and name are loaded from the named entity and collected in rule order.
     */
    @Override
    public DynamicObjectCollection gettNewChgRuleMapDefultValues(Long actionId, String field) {
        DynamicObjectCollection values = new DynamicObjectCollection();
        DynamicObject[] rules = new HRBaseServiceHelper("hpfs_chgrule").query("id,entity,value", new QFilter[] {
            new QFilter("action", "=", actionId), new QFilter("field", "=", field)});
        for (DynamicObject rule : rules) {
            DynamicObject value = new HRBaseServiceHelper(rule.getString("entity")).queryOne("id,name", rule.getLong("value"));
            // A rule whose target record is not found is skipped rather than added as null, so the
            // result can be shorter than the rule count, or empty.
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }

    @Override
    public String dataRollback(Long billId, Long actionId, String billNo) {
        HRBaseServiceHelper chgRecords = new HRBaseServiceHelper("hpfs_chgrecord");
        QFilter[] filters = {new QFilter("bizbillid", "=", billId), new QFilter("action", "=", actionId)};
        // The whole check runs before anything is deleted, so one effective record blocks the
        // rollback and every record is kept.
        for (DynamicObject record : chgRecords.query("id,effectstatus", filters)) {
            if (EFFECTIVE.equals(record.getString("effectstatus"))) {
                return MessageFormat.format(ResManager.loadKDString("离职单据“{0}”的人员变动已生效，无法回滚。",
                    "HpfsDataDomainServiceImpl_0", "hr-htm-business"), billNo);
            }
        }
        // The same filters select what is deleted, so only this bill's records for this action go;
        // the empty string tells the caller the rollback went ahead.
        chgRecords.deleteByFilter(filters);
        return "";
    }
}
