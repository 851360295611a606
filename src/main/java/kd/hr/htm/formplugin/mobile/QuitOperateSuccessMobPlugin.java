/*
 * Shows the mobile result page after a quit operation. preOpenForm sets a localized caption.
 * afterBindData fills the message label and the tip image from the content and url custom
 * parameters, and the type parameter decides which buttons stay visible. On click, the view and
 * new buttons open the employee quit application page; the page's content comes entirely from the
 * parameters its opener passes.
 */
package kd.hr.htm.formplugin.mobile;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.htm.common.enums.PageStatusEnum;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * mob操作成功统一提示页.
 */
public class QuitOperateSuccessMobPlugin extends AbstractMobFormPlugin {
    /** 新建离职申请 */
    private static final String BTN_NEWBILL = "btnnewbill";

    /** 查看申请单 */
    private static final String BTN_VIEWBILL = "btnviewbill";

    /** 返回首页 */
    private static final String BTN_BACKHOME = "btnbackhome";

    /** 提交成功提示 */
    private static final String LBL_CONTENT = "lbl_content";

    /** 提示指南 */
    private static final String PANEL_TIP = "panel_tip";

    /**
     * Image control that receives the url parameter.
     */
    private static final String IMG_TIP = "img";

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        // The caption is loaded through ResManager by resource id and project, with the Chinese
        // text as the default.
        String caption =
            ResManager.loadKDString("我要离职", "QuitOperateSuccessMobPlugin_0", "hr-htm-formplugin", new Object[0]);
        FormShowParameter formShowParameter = evt.getFormShowParameter();
        formShowParameter.setCaption(caption);
    }

    /**
     * 注册自定义控件事件，给自定义控件添加监听器.
     * 
     * @param e 事件对象
     */
    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_VIEWBILL, BTN_NEWBILL, BTN_BACKHOME);
    }

    /**
     * 根据传递的参数显示自定义的文案和图片
     * 
     * @param evt 事件对象
     */
    @Override
    public void afterBindData(final EventObject evt) {
        super.afterBindData(evt);
        IFormView view = this.getView();
        // 获取打开表单时传递过来的参数
        Map<String, Object> params = view.getFormShowParameter().getCustomParams();
        // With no parameters, the label, image and all buttons keep their designed state.
        if (params == null || params.isEmpty()) {
            return;
        }

        Object content = params.get("content");
        if (content != null) {
            Label contentAp = this.getControl(LBL_CONTENT);
            // String.valueOf lets a parameter of any type be shown as text.
            contentAp.setText(String.valueOf(content));
        }

        Object url = params.get("url");
        if (url != null) {
            Image image = (Image)this.getControl(IMG_TIP);
            image.setUrl(String.valueOf(url));
        }
        // 新建类型不显示查看申请单按钮和提示指南，否则不显示新建按钮
        if (PageStatusEnum.NEW.getValue().equals(params.get("type"))) {
            // When type equals the NEW page status, the view button and tip panel are hidden; any
            // other type, a missing one included, hides the new button instead.
            view.setVisible(Boolean.FALSE, BTN_VIEWBILL, PANEL_TIP);
        } else {
            view.setVisible(Boolean.FALSE, BTN_NEWBILL);
        }

    }

    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        // The source is cast to Control to read its key, which selects the branch below.
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        IFormView view = this.getView();
        switch (key) {
            // 查看申请单、新建离职申请
            case BTN_VIEWBILL:
            // View and new both open htm_quitapplyemp_mob as a floating mobile page with no extra
            // parameters.
            case BTN_NEWBILL:
                // 移动端型态 新建方法
                QuitPageUtils.showMobilePageWithType(view, "htm_quitapplyemp_mob", ShowType.Floating, null,
                    null);
                break;
            // 返回首页
            case BTN_BACKHOME:
                // Back home has no action in this plugin.
                break;
            default:
                break;
        }
    }

}
