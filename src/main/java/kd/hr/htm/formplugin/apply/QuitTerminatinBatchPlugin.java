/*
 * Fills the batch termination confirmation popup with the two termination input fields and five
 * count labels, whose values arrive as custom parameters from the page opener. Before binding, it
 * hides one panel when no row fails. When some rows fail and none fit, it hides another panel,
 * disables the input fields and relabels the cancel button as close.
 */
package kd.hr.htm.formplugin.apply;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.htm.formplugin.common.BatchConfirmPlugin;

/**
 * 离职申请批量终止弹窗页面
 */
public class QuitTerminatinBatchPlugin extends BatchConfirmPlugin {

    @Override
    public String[] getPageFields() {
        return new String[]{"terminationreason", "terminationdetail"};
    }

    @Override
    public String[] getPageLabels() {
        // These keys match the custom parameter names the opener sets, so the base class can fill
        // each label from its parameter.
        return new String[]{"lbl_allnum", "lbl_fitnum", "lbl_fit" , "lbl_nofitnum" , "lbl_nofit"};
    }


    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // Both counts arrive as numeric strings and are parsed to int; with 0 failures the method
        // returns early and the fitting count is never read.
        int noFitNum = Integer.parseInt((String)this.getView().getFormShowParameter().getCustomParam("lbl_nofitnum"));
        if(noFitNum == 0){
            this.getView().setVisible(Boolean.FALSE, "flexpanelap5");
            return;
        }
        int fitNum = Integer.parseInt((String)this.getView().getFormShowParameter().getCustomParam("lbl_fitnum"));
        // 没有符合的数据
        if (fitNum == 0) {
            this.getView().setVisible(Boolean.FALSE, "flexpanelap4");
            this.getView().setEnable(Boolean.FALSE, this.getPageFields());
            Map<String, Object> ctrl = Maps.newHashMapWithExpectedSize(2);
            ctrl.put("text", new LocaleString(ResManager.loadKDString("关闭", "QuitTerminatinBatchPlugin_0",
                    "hr-htm-formplugin")));
            this.getView().updateControlMetadata("btn_cancel", ctrl);
        }
    }
}
