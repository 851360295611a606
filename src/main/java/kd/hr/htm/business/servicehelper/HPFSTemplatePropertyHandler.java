package kd.hr.htm.business.servicehelper;

import kd.hr.htm.business.application.IDevParamConfigExternalService;

/**
 * 人员变动模板
 */
public final class HPFSTemplatePropertyHandler {
    private HPFSTemplatePropertyHandler() {
    }

    /** 是否使用新的人员变动模板（开发参数 htm_hpfs_newtemplate，默认是） */
    public static boolean isNewTemplate() {
        return "1".equals(IDevParamConfigExternalService.getInstance().getValueByKey("htm_hpfs_newtemplate", "1"));
    }
}
