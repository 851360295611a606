package kd.hr.htm.business.domain.service.impl.apply;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.service.apply.IQuitApplyService;

public class QuitApplyServiceImpl implements IQuitApplyService {

    @Override
    public Long getOrgByAdminOrg(Long adminOrgId) {
        DynamicObject adminOrg = new HRBaseServiceHelper("haos_adminorghr").queryOne("id,org", adminOrgId);
        return adminOrg == null || adminOrg.getDynamicObject("org") == null ? null : adminOrg.getLong("org.id");
    }

    @Override
    public Map<String, Object> buildPersonCardParams(DynamicObject bill) {
        Map<String, Object> params = new HashMap<>(16);
        DynamicObject person = bill.getDynamicObject("person");
        String headsculpture = bill.getString("headsculpture");
        if (HRStringUtils.isEmpty(headsculpture) && person != null) {
            headsculpture = person.getString("headsculpture");
        }
        params.put("avatar", HRImageUrlUtil.getImageFullUrl(headsculpture));
        params.put("name", bill.getString("name"));
        params.put("employeeno", bill.getString("personnumber"));
        params.put("gender", bill.getString("gender.name"));
        params.put("laborrelstatus", bill.getString("laborrelstatus.name"));
        params.put("laborreltype", bill.getString("laborreltype.name"));
        params.put("department", bill.getString("dephis.name"));
        params.put("company", bill.getString("cmphis.name"));
        params.put("apositiontype", bill.getString("positiontype.number"));
        params.put("position", bill.getString("poshis.name"));
        params.put("stdposition", bill.getString("poshis.stdposition.name"));
        params.put("job", bill.getString("jobhis.name"));
        params.put("superior", leader(person == null ? null : person.getDynamicObject("superior")));
        DynamicObject department = bill.getDynamicObject("dephis");
        params.put("orgleader", leader(department == null ? null : department.getDynamicObject("leader")));
        params.put("orgleader2", leader(department == null ? null : department.getDynamicObject("parent.leader")));
        return params;
    }

    /** 人员的姓名和头像，没有人员时为 null */
    private static Map<String, Object> leader(DynamicObject person) {
        if (person == null) {
            return null;
        }
        Map<String, Object> leader = new HashMap<>(2);
        leader.put("name", person.getString("name"));
        leader.put("headsculpture", person.getString("headsculpture"));
        return leader;
    }
}
