/*
 * Serves a leave file page whose fields are drawn at run time. It loads an employee's leave file
 * record and describes a fixed list of nine fields, each as a key, a display name and a Java type.
 * That field list feeds three converters: a panel map of key and text items, a FieldsetPanelAp
 * with one control per key, and DrawFormFieldDto objects. registDynamicProps then adds those DTOs
 * to an entity type as simple properties, and each conversion keeps the list order.
 */
package kd.hr.htm.business.domain.service.impl.quitfileinfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FieldsetPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.business.domain.service.quitfileinfo.IQuitFileInfoDrawService;
import kd.sdk.hr.htm.common.dto.DrawFormFieldDto;

public class QuitFileInfoDrawServiceImpl implements IQuitFileInfoDrawService {
    /**
     * One helper for htm_quitfileinfo, created with the class and shared by every call.
     */
    private static final HRBaseServiceHelper QUIT_FILES = new HRBaseServiceHelper("htm_quitfileinfo");

    @Override
    public DynamicObject getQuitFileInfoValue(Long employeeId) {
        // The record matching the employee is read, and the selected fields include the linked
        // leave bill's number.
        DynamicObject record = QUIT_FILES.queryOne("id,contractenddate,lastworkdate,quittype,quitreason,whereabouts,"
            + "quitreasondetail,aphone,aemail,employee,quitapply.billno", new QFilter[] {new QFilter("employee", "=", employeeId)});
        // When the employee has no leave file, an empty object of the same entity is returned
        // instead of null, so callers can read fields without a null check.
        return record == null ? QUIT_FILES.generateEmptyDynamicObject() : record;
    }

    @Override
    public Map<String, Object> getContentByFormParameter(FormShowParameter showParameter) {
        List<Map<String, Object>> fields = new ArrayList<>();
        // Only the two date fields are typed Date; every other field, employee included, is typed
        // String.
        fields.add(field("contractenddate", ResManager.loadKDString("劳动关系结束日", "QuitFileInfoDrawServiceImpl_0", "hr-htm-business"), Date.class));
        fields.add(field("lastworkdate", ResManager.loadKDString("最后工作日", "QuitFileInfoDrawServiceImpl_1", "hr-htm-business"), Date.class));
        fields.add(field("quittype", ResManager.loadKDString("离职类型", "QuitFileInfoDrawServiceImpl_2", "hr-htm-business"), String.class));
        fields.add(field("quitreason", ResManager.loadKDString("离职原因", "QuitFileInfoDrawServiceImpl_3", "hr-htm-business"), String.class));
        fields.add(field("whereabouts", ResManager.loadKDString("离职去向", "QuitFileInfoDrawServiceImpl_4", "hr-htm-business"), String.class));
        fields.add(field("quitreasondetail", ResManager.loadKDString("离职原因说明", "QuitFileInfoDrawServiceImpl_5", "hr-htm-business"), String.class));
        fields.add(field("aphone", ResManager.loadKDString("联系电话", "QuitFileInfoDrawServiceImpl_6", "hr-htm-business"), String.class));
        fields.add(field("aemail", ResManager.loadKDString("邮箱", "QuitFileInfoDrawServiceImpl_7", "hr-htm-business"), String.class));
        fields.add(field("employee", ResManager.loadKDString("员工", "QuitFileInfoDrawServiceImpl_8", "hr-htm-business"), String.class));
        Map<String, Object> group = new HashMap<>(2);
        group.put("fields", fields);
        Map<String, Object> content = new HashMap<>(2);
        content.put("groups", Collections.singletonList(group));
        return content;
    }

    /**
     * A LinkedHashMap keeps the entries in the order key, name, type.
     */
    private static Map<String, Object> field(String key, String name, Class<?> type) {
        Map<String, Object> field = new LinkedHashMap<>(4);
        field.put("key", key);
        field.put("name", name);
        field.put("type", type);
        return field;
    }

    @Override
    public Map<String, Object> getFiledSetPaneAp(List<Map<String, Object>> fields, String key) {
        // Each field map becomes an item whose text is the field's name, in list order, and the
        // key argument becomes the panel id.
        List<Map<String, Object>> items = new ArrayList<>(fields.size());
        for (Map<String, Object> field : fields) {
            Map<String, Object> item = new LinkedHashMap<>(2);
            item.put("key", field.get("key"));
            item.put("text", field.get("name"));
            items.add(item);
        }
        Map<String, Object> panel = new HashMap<>(2);
        panel.put("id", key);
        panel.put("items", items);
        return panel;
    }

    @Override
    public FieldsetPanelAp getGroupFiledSetPaneAp(List<Map<String, Object>> fields) {
        FieldsetPanelAp panel = new FieldsetPanelAp();
        for (Map<String, Object> field : fields) {
            // Only the key is set on each control, so the field's name and type are not carried
            // into the panel.
            ControlAp item = new ControlAp();
            item.setKey((String) field.get("key"));
            panel.getItems().add(item);
        }
        return panel;
    }

    @Override
    public List<DrawFormFieldDto> getAllFieldList(List<Map<String, Object>> fields) {
        List<DrawFormFieldDto> dtos = new ArrayList<>(fields.size());
        for (Map<String, Object> field : fields) {
            // The casts need key and name to be strings and type a Class, as field() builds them;
            // any other value fails with ClassCastException.
            dtos.add(new DrawFormFieldDto((String) field.get("key"), (String) field.get("name"), (Class<?>) field.get("type")));
        }
        return dtos;
    }

    @Override
    public void registDynamicProps(MainEntityType entityType, List<DrawFormFieldDto> fields) {
        for (DrawFormFieldDto field : fields) {
            // Keys the entity type already has are left alone, so a second call adds nothing and
            // an existing property is never replaced.
            if (entityType.getProperty(field.getKey()) == null) {
                DynamicSimpleProperty prop = new DynamicSimpleProperty(field.getKey(), field.getType(), null);
                prop.setDisplayName(field.getName());
                entityType.addProperty(prop);
            }
        }
    }
}
