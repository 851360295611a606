/*
 * Hosts a card page. Before data binding it strips "card" from its entity id and shows the page
 * with the resulting id in the "content" container. A click on the refresh control updates the
 * view and then calls sendFormAction for it.
 */
package kd.hr.htm.formplugin.worktable;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.htm.formplugin.common.QuitPageUtils;

public class ShowGridContainerApCarPlugin extends HRDynamicFormBasePlugin {

    /**
     * 刷新页面的控件标识
     */
    private static final String REFRESH_VECTOR = "vectorap1";

    @Override
    public void registerListener(EventObject object) {
        super.registerListener(object);
        this.addClickListeners(new String[] { REFRESH_VECTOR });
    }

    @Override
    public void click(EventObject evt) {
        // 点击刷新控件时刷新页面
        super.click(evt);
        Control sControl = (Control) evt.getSource();
        if(REFRESH_VECTOR.equals(sControl.getKey())){
            getView().updateView();
            getView().sendFormAction(getView());
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        String entityId = this.getView().getEntityId();
        setDefaultPage(entityId);
    }

    private void setDefaultPage(String entityId) {
        // 去掉卡片标识中的card，在容器中显示对应页面
        String newEntityId = entityId.replace("card", "");
        QuitPageUtils.showPageInContainerWithRight(getView(),newEntityId, "content", null);
    }
}
