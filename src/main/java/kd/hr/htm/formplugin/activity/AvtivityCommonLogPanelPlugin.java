/*
 * When the form is opened with custom parameter "showway" set to "hstc", hides the right-hand log
 * panel and the title panel after binding; otherwise the layout is unchanged.
 */
package kd.hr.htm.formplugin.activity;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 活动通用日志描述框
 */
public class AvtivityCommonLogPanelPlugin extends HRDataBaseEdit {

  private static String LOGPANEL = "rightpanel";
  private static String TITLEAPANEL = "titleapanel";

  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);

    Object showway = this.getView().getFormShowParameter().getCustomParam("showway");
    if ("hstc".equals(showway)) {
      this.getView().setVisible(false, LOGPANEL, TITLEAPANEL);
    }
  }
}
