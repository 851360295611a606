/*
 * Fills one activity log card from custom parameters set by the opener: handler name, number,
 * avatar, time, receiver, description and task name. All the work is done in beforeBindData, which
 * writes each value through buildLabel. For a RECEIVER operation, the handler panel shows the
 * receiver with a fixed multi-person icon in place of the operator panel. A known operation gets a
 * label coloured by pushing rebuilt metadata to the view. setBottomPanel then decides, by
 * operation and description, which parts of the bottom description area remain.
 */
package kd.hr.htm.formplugin.activity;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.EventObject;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.htm.common.enums.ActivityOperateEnum;
import kd.hr.htm.common.utils.ObjectUtils;

/**
 * 活动日志
 */
public class CommonLogPlugin extends HRDataBaseEdit {

  private static final String LABELAP = "labelap";

  private static final String RECEIVORNAME = "receivorname";

  private static final String HANDLERNAME = "handlername";

  private static final String HANDLERNUMBER = "handlernumber";

  private static final String RECEIVER_PANEL = "receiverpanel";

  private static final String DESCRIPTION_PANEL = "descriptionpanel";

  private static final String BOTTOM_PANEL = "bottompanel";

  private static final String LBL_DESC = "lbldesc";

  private static final String PANEL = "panel";

  private static final String LBL_HANDLER = "handler";

  private static final String PANEL_OPERATOR = "operator_ap";

  private static final String PANEL_HANDLER = "handler_ap";

  private static final String BLANK_PANEL = "blankpanel";

  private static final String IMAGEAP = "imageap";

  private static final String MULT_PERSON_ICON = "/icons/pc/other/hr_qingkuang.png";

  /**
   * Operations whose cards may show the bottom description area; built once and wrapped
   * unmodifiable.
   */
  private static final Set<String> DESCRIPTION_SHOW_LIST;

  static {
    Set<String> set = Sets.newHashSet();
    set.add(ActivityOperateEnum.REJECT.getOperate());
    set.add(ActivityOperateEnum.TRANSFER.getOperate());
    set.add(ActivityOperateEnum.ASSIGN.getOperate());
    DESCRIPTION_SHOW_LIST = Collections.unmodifiableSet(set);
  }

  @Override
  public void beforeBindData(EventObject e) {
    // 读取页面传入参数
    FormShowParameter formShowParameter = this.getView().getFormShowParameter();
    String handler = (String) formShowParameter.getCustomParam("handlerName");
    String handlerNumber = (String) formShowParameter.getCustomParam("handlerNum");
    String operate = (String) formShowParameter.getCustomParam("operate");
    Boolean isReceiver = ActivityOperateEnum.RECEIVER.getOperate().equals(operate);
    String headSculpture =
        (isReceiver) ? MULT_PERSON_ICON : (String) formShowParameter.getCustomParam("headsculpture");
    String handleTime = (String) formShowParameter.getCustomParam("handletime");
    String receiver = (String) formShowParameter.getCustomParam("receivorName");
    String description = (String) formShowParameter.getCustomParam("description");
    String taskName = (String) formShowParameter.getCustomParam("taskname");

    IFormView view = this.getView();
    // Exactly one of the handler and operator panels is visible, depending on whether this is a
    // receiver entry.
    view.setVisible(isReceiver, PANEL_HANDLER);
    view.setVisible(!isReceiver, PANEL_OPERATOR);
    if (isReceiver) {
      this.buildLabel(LBL_HANDLER, receiver);
    }
    // An operate string missing from the cache gives null, so no coloured label or operation text
    // is set.
    ActivityOperateEnum operateEnum =
        ActivityOperateEnum.OPERATE_CACHE.get(operate);
    if (operateEnum != null) {
      // Rebuilds the label's metadata with the operation's colour and sends it to the view, which
      // changes the background at runtime.
      LabelAp label = new HRLabelAp.Builder(LABELAP).build();
      label.setBackColor(operateEnum.getStyle().getColor());
      view.updateControlMetadata(label.getKey(), label.createControl());
      this.buildLabel("operate", operateEnum.getValue());
    }
    this.setBottomPanel(operate, description);
    this.buildLabel(RECEIVORNAME, receiver);
    this.buildLabel(HANDLERNUMBER, handlerNumber);
    // A blank avatar path leaves the image control at its default.
    if (!ObjectUtils.isBlank(headSculpture)) {
      Image image = (Image) this.getControl(IMAGEAP);
      image.setUrl(headSculpture);
    }
    this.buildLabel(HANDLERNAME, handler);
    this.buildLabel("handletime", handleTime);

    String isShowBlank = (String) formShowParameter.getCustomParam("isShowBlank");
    // "1" hides the main panel and keeps the blank placeholder; any other value, including a
    // missing one, hides the placeholder instead.
    if ("1".equals(isShowBlank)) {
      view.setVisible(Boolean.FALSE, PANEL);
    } else {
      view.setVisible(Boolean.FALSE, BLANK_PANEL);
    }

    this.buildLabel("taskname", taskName);
  }

  /**
   * Operations outside the set hide the whole bottom panel. A transfer with a blank description
   * hides only the description panel. A reject with a blank description hides the whole bottom
   * panel. Otherwise the description is filled in. Example: a reject with text "x" shows "x" under
   * a reject caption and hides the receiver panel.
   */
  private void setBottomPanel(String operate, String description) {
    if (!DESCRIPTION_SHOW_LIST.contains(operate)) {
      this.getView().setVisible(Boolean.FALSE, BOTTOM_PANEL);
    } else if (ActivityOperateEnum.isTransfer(operate) && ObjectUtils.isBlank(description)) {
      this.getView().setVisible(Boolean.FALSE, DESCRIPTION_PANEL);
    } else if (ActivityOperateEnum.REJECT.getOperate().equals(operate)
        && ObjectUtils.isBlank(description)) {
      this.getView().setVisible(Boolean.FALSE, BOTTOM_PANEL);
    } else {
      this.buildLabel("description", description);
      if (ActivityOperateEnum.REJECT.getOperate().equals(operate)) {
        this.getView().setVisible(Boolean.FALSE, RECEIVER_PANEL);
        this.buildLabel(LBL_DESC,
            ResManager.loadKDString("驳回备注:", "CommonLogPlugin_0", "hr-htm-formplugin"));
      }
    }
  }

  /**
   * 获取label组件并进行赋值
   *
   * @param labelKey 标签的key
   * @param labelName 标签的赋值
   */
  private void buildLabel(String labelKey, String labelName) {
    // Every key passed in must name a Label control, because of the cast.
    Label label = (Label) this.getView().getControl(labelKey);
    label.setText(labelName);
  }
}
