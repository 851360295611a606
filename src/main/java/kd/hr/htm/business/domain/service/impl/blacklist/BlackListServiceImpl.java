/*
 * Wraps the remote blacklist service: checking whether an employee is blacklisted, building one
 * parameter map per quit file, and adding those maps in one batch call. Both remote calls turn any
 * result other than Boolean TRUE, null included, into false.
 */
package kd.hr.htm.business.domain.service.impl.blacklist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.htm.business.domain.service.blacklist.IBlackListService;

public class BlackListServiceImpl implements IBlackListService {

    @Override
    public Boolean isExistBlackList(Long employeeId) {
        return Boolean.TRUE.equals(HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIBlackListService", "isExistBlackList",
            new Object[] {employeeId}));
    }

    @Override
    public List<Map<String, Object>> buildBlackListParamMap(List<Long> quitFileIds, String reason, String reasonDetail) {
        HRBaseServiceHelper quitFiles = new HRBaseServiceHelper("htm_quitfileinfo");
        List<Map<String, Object>> params = new ArrayList<>(quitFileIds.size());
        // One map is added per id in input order, even when the quit file is not found; then
        // employee, person and name are null and only reason and reason detail are filled.
        for (Long quitFileId : quitFileIds) {
            DynamicObject quitFile = quitFiles.queryOne("id,employee,quitapply", quitFileId);
            Map<String, Object> param = new HashMap<>(8);
            // Checking the employee reference first avoids reading its id when the file has no
            // employee.
            param.put("employee", quitFile == null || quitFile.getDynamicObject("employee") == null ? null
                : quitFile.getLong("employee.id"));
            param.put("person", quitFile == null ? null : quitFile.get("quitapply.person.id"));
            param.put("name", quitFile == null ? null : quitFile.getString("quitapply.name"));
            param.put("reason", reason);
            param.put("reasondetail", reasonDetail);
            params.add(param);
        }
        return params;
    }

    @Override
    public Boolean batchAddBlackList(List<Map<String, Object>> params) {
        return Boolean.TRUE.equals(HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIBlackListService", "addBlackList",
            new Object[] {params}));
    }
}
