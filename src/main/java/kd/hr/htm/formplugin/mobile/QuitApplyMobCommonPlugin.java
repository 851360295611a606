/*
 * Keeps the blacklist fields of the quit application in step with the istoblacklist checkbox.
 * After binding it shows or hides toblacklistid and toblacklistreasondes according to the stored
 * value. On each change of that checkbox it updates their visibility, whether toblacklistid is
 * required, and the operator recorded in toblacklistoperator.
 */
package kd.hr.htm.formplugin.mobile;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.FieldEdit;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 离职申请公共插件，承载业务共性逻辑，自主离职，HR发起共用
 *
 */
public class QuitApplyMobCommonPlugin extends AbstractMobBillPlugIn {

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // 控制黑名单相关字段是否可见
        setBlackListFieldVisible();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String propertyName = evt.getProperty().getName();
        // Only the first change-set entry supplies the new value.
        Object newValue = evt.getChangeSet()[0].getNewValue();
        // 处理加入黑名单修改事件
        handleBlackList(propertyName, newValue, evt);
    }

    /**
     * 根据是否加入黑名单设置黑名单相关字段的可见性
     */
    private void setBlackListFieldVisible(){
        boolean isToBlacklist = getView().getModel().getDataEntity().getBoolean("istoblacklist");
        // The two fields show only when the loaded flag is true.
        getView().setVisible(Boolean.TRUE.equals(isToBlacklist), "toblacklistid", "toblacklistreasondes");
    }

    /**
     * 处理黑名单修改事件
     */
    private void handleBlackList(String propertyName, Object newValue, PropertyChangedArgs evt){
        // Changes to any other property are ignored.
        if(!HRStringUtils.equals("istoblacklist", propertyName)){
            return;
        }
        // 当值为空，恢复默认值
        if(null == newValue) {
            getView().setVisible(Boolean.FALSE, "toblacklistid", "toblacklistreasondes");
            // A cleared value resets the operator to 0L, unlike the unchecked branch, which sets
            // null; the required flag on toblacklistid is left as it was.
            getView().getModel().setValue("toblacklistoperator", 0L);
            return;
        }
        // 当加入黑名单勾选时后，下方文本域显示
        if(Boolean.TRUE.equals(newValue)){
            getView().setVisible(Boolean.TRUE, "toblacklistid", "toblacklistreasondes");
            FieldEdit fieldEdit = getView().getControl("toblacklistid");
            fieldEdit.setMustInput(true);
            // Checking the box records the current user from RequestContext as the operator.
            getView().getModel().setValue("toblacklistoperator", RequestContext.get().getCurrUserId());
        }else {
            // 反之，文本域隐藏
            getView().setVisible(Boolean.FALSE, "toblacklistid", "toblacklistreasondes");
            FieldEdit fieldEdit = getView().getControl("toblacklistid");
            fieldEdit.setMustInput(false);
            // Unchecking clears the operator and both blacklist fields, so the hidden fields keep
            // no stale input.
            getView().getModel().setValue("toblacklistoperator", null);
            // 有时黑名单勾选后下方文本域可能已有录入数据，需要做一下数据抹空
            getView().getModel().setValue("toblacklistid", null);
            getView().getModel().setValue("toblacklistreasondes", null);
        }
    }

}
