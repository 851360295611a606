/*
 * Fills a mobile to-do activity panel from the form's custom show parameters just before data
 * binding. The "activityInfo" parameter is parsed into an ActivityBean, which drives the title and
 * time labels, a rebuilt status label coloured by its ActivityStatusEnum, and which of two vector
 * images shows. The bean's handler list is then turned into a wrapped row of avatar-and-name
 * pairs. Each pair's picture is looked up by handler id in the separate "handler" parameter map,
 * falling back to a default image.
 */
package kd.hr.htm.formplugin.mobile;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRImageAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.common.bean.dto.ActivityBean;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.utils.ObjectUtils;

import net.sf.json.JSONObject;

/**
 * 待办事项动态面板
 *
 */
public class ActivityPanelMobilePlugin extends AbstractMobFormPlugin {

    private static final String LBL_TITLE = "lbl_title";
    private static final String IMG_HANDLER = "img_handler";
    private static final String LBL_TIME = "lbl_time";
    private static final String TITLE_TIME = "title_time";
    private static final String LBL_HANDLER = "lbl_handler";
    private static final String LBL_STATUS = "lbl_status";
    private static final String PANEL_HANDLER = "panel_handler";
    private static final String VECTOR_PENDING = "vector_pending";
    private static final String VECTOR_FINISH = "vector_finish";
    /**
     * Default avatar path, turned into a full URL by HRImageUrlUtil whenever a handler has no
     * picture in the handler map.
     */
    private static final String DEFAULT_IMG = "/images/pc/emotion/default_person_82_82.png";

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // Runs before binding so the label texts and replaced control metadata are in place when
        // the form is bound.
        setActivityInfo();
    }

    private void setActivityInfo() {
        IFormView view = this.getView();
        Map<String, Object> params = view.getFormShowParameter().getCustomParams();
        JSONObject activityJson = JSONObject.fromObject(params.get("activityInfo"));
        ActivityBean activityBean = (ActivityBean)JSONObject.toBean(activityJson, ActivityBean.class);
        // With no bean, every label and image keeps its designed default and the handler panel is
        // left untouched.
        if (activityBean == null) {
            return;
        }
        buildLabel(LBL_TITLE, activityBean.getName());
        buildLabel(LBL_TIME, activityBean.getTime());
        // The bean's status must be a key of STATUS_CACHE, because the result is dereferenced on
        // the next line.
        ActivityStatusEnum status = ActivityStatusEnum.STATUS_CACHE
            .get(activityBean.getStatus());
        // The status label is rebuilt as metadata rather than given text, so the enum's colour, a
        // 14px size and bold weight all apply when updateControlMetadata replaces the control.
        LabelAp statusAp = new HRLabelAp.Builder(LBL_STATUS).setName(status.getValue())
            .setForeColor(status.getStyle().getColor()).setFontSize(14).build();
        statusAp.setFontWeight("Bold");
        view.updateControlMetadata(LBL_STATUS, statusAp.createControl());
        // Only a finished activity relabels the time caption as the handling date; other statuses
        // keep the designed caption.
        if (ActivityStatusEnum.FINISHED == status) {
            buildLabel(TITLE_TIME, ResManager.loadKDString("处理日期：", "ActivityPanelMobilePlugin_0", "hr-htm-formplugin", new Object[0]));
        }
        // Exactly one of the two status vectors is visible: finish for FINISHED, pending for every
        // other status.
        if (ActivityStatusEnum.FINISHED == status) {
            view.setVisible(Boolean.TRUE, new String[] {VECTOR_FINISH});
            view.setVisible(Boolean.FALSE, new String[] {VECTOR_PENDING});
        }
        else {
            view.setVisible(Boolean.TRUE, new String[] {VECTOR_PENDING});
            view.setVisible(Boolean.FALSE, new String[] {VECTOR_FINISH});
        }
        // This map is keyed by handler id, with a picture URL as the value, and is consulted per
        // handler in buildHandlerPanel.
        Map<String, String> handlerMap = HRJSONUtils.convertJSONObjectToMap(params.get("handler"));
        buildHandlerPanel(activityBean.getHandler(), handlerMap);
    }

    private void buildHandlerPanel(List<Map<String, String>> handler, Map<String, String> handlerMap) {
        IFormView view = this.getView();
        // A null or empty handler list hides the whole panel and skips rebuilding it.
        if (ObjectUtils.isEmpty(handler)) {
            view.setVisible(Boolean.FALSE, new String[] {PANEL_HANDLER});
            return;
        }
        FlexPanelAp panelAp = new HRFlexPanelAp.Builder(PANEL_HANDLER).setDirection("row")
            .setJustifyContent("flex-start").setAlignItems("flex-start").setAlignContent("flex-start").setWrap(true)
            .setGrow(0).setShrink(1).build();
        for (int index = 0; index < handler.size(); index++) {
            // Child keys get the loop index appended, so each is unique per handler; index 0 gives
            // "panel_handler0", "img_handler0" and "lbl_handler0".
            FlexPanelAp handlerPanel = new HRFlexPanelAp.Builder(PANEL_HANDLER + index).setDirection("row")
                .setJustifyContent("flex-start").setAlignItems("center").setGrow(0).setShrink(1).setPaddingBottom("4px")
                .setPaddingRight("12px").setOverflow("visiable").build();
            Map<String, String> handlerInfo = HRJSONUtils.convertJSONObjectToMap(handler.get(index));
            // A null or empty handler map, or an id with no entry, leaves picture null, so the
            // next line substitutes the default avatar.
            String picture =
                handlerMap != null && !handlerMap.isEmpty() ? handlerMap.get(handlerInfo.get("id")) : null;
            picture = HRStringUtils.isEmpty(picture) ? HRImageUrlUtil.getImageFullUrl(DEFAULT_IMG) : picture;
            ImageAp imageAp = new HRImageAp.Builder(IMG_HANDLER + index).setWidth("20px").setHeight("20px")
                .setRadius("50%").setImageKey(picture).setShrink(1).setGrow(0).build();
            handlerPanel.getItems().add(imageAp);
            LabelAp labelAp = new HRLabelAp.Builder(LBL_HANDLER + index).setName(handlerInfo.get("name")).setForeColor("#666666")
                .setFontSize(14).setMarginLeft("4px").setShrink(1).setGrow(0).build();
            handlerPanel.getItems().add(labelAp);
            panelAp.getItems().add(handlerPanel);
        }
        // The outer panel's metadata is replaced once, after all handler rows have been added.
        this.getView().updateControlMetadata(PANEL_HANDLER, panelAp.createControl());
    }

    private void buildLabel(String labelKey, String labelName) {
        // The cast assumes a Label control exists under labelKey.
        Label label = (Label)this.getView().getControl(labelKey);
        label.setText(labelName);
    }
}
