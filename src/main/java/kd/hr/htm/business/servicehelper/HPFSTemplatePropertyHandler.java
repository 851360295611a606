/*
 * Helpers for the personnel-change template: one saves leave bills' effect in the hpfs service
 * bill by bill, and one reads which template the development parameters select.
 */
package kd.hr.htm.business.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.htm.business.application.IDevParamConfigExternalService;
import kd.hr.htm.common.enums.YesNo;

/**
 * 人员变动模板
 */
public final class HPFSTemplatePropertyHandler {
    private HPFSTemplatePropertyHandler() {
    }

    /**
     * 在人员变动中保存离职单据的变动（新模板离职生效）
     *
     * @return 保存失败的单据 id
     */
    public static List<Long> saveHPFSEffectMessage(DynamicObject[] bills) {
        List<Long> failIds = new ArrayList<>();
        for (DynamicObject bill : bills) {
            Map<String, Object> params = new HashMap<>(4);
            params.put("billId", bill.getPkValue());
            params.put("actionId", bill.getLong("affaction.id"));
            params.put("personId", bill.getLong("person.id"));
            // The service is called once per bill, in array order, with the bill key, action id
            // and person id.
            Map<?, ?> result = (Map<?, ?>) HRMServiceHelper.invokeBizService("hr", "hpfs", "IHPFSPersonChgService",
                "saveEffectBill", new Object[] {params});
            // A bill counts as failed unless the reply is a map whose success entry is
            // Boolean.TRUE. A null reply, a missing entry or the text "true" all fail it, and its
            // id is collected.
            if (result == null || !Boolean.TRUE.equals(result.get("success"))) {
                failIds.add(bill.getLong("id"));
            }
        }
        return failIds;
    }

    /** 是否使用新的人员变动模板（开发参数 htm_hpfs_newtemplate，默认是） */
    public static boolean isNewTemplate() {
        // A missing htm_hpfs_newtemplate value defaults to yes, so the new template is used unless
        // the parameter is set to something else.
        return YesNo.YES.getValue().equals(IDevParamConfigExternalService.getInstance().getValueByKey("htm_hpfs_newtemplate",
            YesNo.YES.getValue()));
    }
}
