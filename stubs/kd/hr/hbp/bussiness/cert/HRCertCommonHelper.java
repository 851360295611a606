// Stand-in for the HR platform's licence service: there is no licence here, so it always refuses.
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

public final class HRCertCommonHelper {
    private HRCertCommonHelper() {
    }

    public static Map<String, String> updateUsedCertCount(String certCode, String entity, int count) {
        Map<String, String> result = new HashMap<>(2);
        result.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        result.put("message", "许可校验未通过：没有可用的许可。");
        return result;
    }
}
