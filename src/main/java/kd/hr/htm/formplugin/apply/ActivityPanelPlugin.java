/*
 * Renders one workflow activity node from the "activityInfo" JSON that the opening page passes as
 * a custom parameter. Before data binding, setActivityInfo turns that JSON into an ActivityBean
 * and fills the name, status, time and handler labels. The status style and text come from
 * ActivityStatusEnum. Time is shown only for a recognised status, and the time title is rewritten
 * only for finished nodes.
 */
package kd.hr.htm.formplugin.apply;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.htm.common.bean.dto.ActivityBean;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.utils.ObjectUtils;
import kd.hr.htm.formplugin.common.QuitPageUtils;

import net.sf.json.JSONObject;

/**
 * @Description 节点模板：显示节点名称、状态、时间和处理人
 */
public class ActivityPanelPlugin extends HRDynamicFormBasePlugin {

    private static final String TIME = "time";
    private static final String LBL_STATUS = "lbl_status";
    private static final String LBL_TIME_TITLE = "lbl_timetitle";
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        setActivityInfo();
    }

    private void setActivityInfo() {
        IFormView view = getView();
        JSONObject activityJson =
            JSONObject.fromObject(view.getFormShowParameter().getCustomParams().get("activityInfo"));
        ActivityBean activityBean = (ActivityBean)JSONObject.toBean(activityJson, ActivityBean.class);
        // With no bean, the method returns before any label is touched, so every label keeps its
        // design-time text.
        if (activityBean == null) {
            return;
        }
        buildLabel("name", activityBean.getName());
        // STATUS_CACHE is keyed by the bean's status value; an unknown status gives null, and then
        // neither the status label nor the time label is filled.
        ActivityStatusEnum status = ActivityStatusEnum.STATUS_CACHE.get(activityBean.getStatus());
        if (status != null) {
            QuitPageUtils.createLabelAp(this.getView(), LBL_STATUS, status.getStyle(), status.getValue(), "pc");
            buildLabel(TIME, activityBean.getTime());
        }
        // Only a FINISHED node gets the "处理时间：" title; other known statuses keep the title text
        // defined on the form.
        if (ActivityStatusEnum.FINISHED == status) {
            buildLabel(
                LBL_TIME_TITLE, ResManager.loadKDString("处理时间：", "ActivityPanelPlugin_0", "hr-htm-formplugin"));
        }
        // The handler label is always filled, even when the status is unknown, so it shows at
        // least "-".
        setHandler(activityBean.getHandler());
    }

    /**
     * Joins handlers as "name-number" entries separated by a full-width semicolon. For example,
     * A/001 and B/002 become "A-001；B-002". A null or empty list leaves the default "-".
     */
    private void setHandler(List<Map<String, String>> handlers) {
        String handler = "-";
        if (!ObjectUtils.isCollectionEmpty(handlers)) {
            StringBuilder handlerSb = new StringBuilder();
            for (Object item : handlers) {
                // Each element is passed through HRJSONUtils.convertJSONObjectToMap instead of
                // being read directly as a Map.
                Map<String, String> handlerInfo = HRJSONUtils.convertJSONObjectToMap(item);
                handlerSb.append(handlerInfo.get("name"));
                handlerSb.append('-');
                handlerSb.append(handlerInfo.get("number"));
                handlerSb.append('；');
            }
            int length = handlerSb.length();
            // Every loop pass appends several characters, so the length is positive here; deleting
            // the last character removes the trailing '；'.
            handler = length > 0 ? handlerSb.deleteCharAt(length - 1).toString() : handler;
        }
        buildLabel("lbl_handler", handler);
    }

    /**
     * getControl's result is used without a check, so each key passed here must exist on the form.
     */
    private void buildLabel(String labelKey, String text) {
        Label label = this.getView().getControl(labelKey);
        label.setText(text);
    }
}
