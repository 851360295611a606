/*
 * Declares how the leave file page is drawn at run time, from loading an employee's record to
 * describing fields and registering them as entity properties. The field maps from
 * getContentByFormParameter are what the panel and DTO methods take, and the DTOs are what
 * registDynamicProps takes. getInstance returns a new QuitFileInfoDrawServiceImpl per call.
 */
package kd.hr.htm.business.domain.service.quitfileinfo;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.metadata.form.container.FieldsetPanelAp;
import kd.hr.htm.business.domain.service.impl.quitfileinfo.QuitFileInfoDrawServiceImpl;
import kd.sdk.hr.htm.common.dto.DrawFormFieldDto;

/**
 * 离职档案页的动态绘制
 */
public interface IQuitFileInfoDrawService {

    static IQuitFileInfoDrawService getInstance() {
        return new QuitFileInfoDrawServiceImpl();
    }

    /** 员工的离职档案记录，没有时为空记录 */
    DynamicObject getQuitFileInfoValue(Long employeeId);

    /** 页面绘制的内容：{groups: [{fields: [{key, name, type}]}]} */
    Map<String, Object> getContentByFormParameter(FormShowParameter showParameter);

    /** 分组面板的控件元数据（id 为面板标识） */
    Map<String, Object> getFiledSetPaneAp(List<Map<String, Object>> fields, String key);

    /** 分组面板：每个字段一项 */
    FieldsetPanelAp getGroupFiledSetPaneAp(List<Map<String, Object>> fields);

    /** 绘制字段 */
    List<DrawFormFieldDto> getAllFieldList(List<Map<String, Object>> fields);

    /** 在实体类型上注册绘制字段 */
    void registDynamicProps(MainEntityType entityType, List<DrawFormFieldDto> fields);
}
