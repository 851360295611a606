/*
 * Drives the mobile workflow audit form of a resignation application. After binding, it collapses
 * the application section and has a helper collapse the quit-info and erman sections. It also
 * writes the applicant's avatar and bill name into the parent workflow view and sets default
 * attachment images. Later operations re-toggle the sections; the application section's next
 * action is kept in the page cache under CACHE_APPLY_OPEN.
 */
package kd.hr.htm.formplugin.mobile;

import java.text.MessageFormat;
import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.common.enums.YesNo;
import kd.hr.htm.formplugin.apply.helper.QuitApplyEmpServiceHelper;
import kd.hr.htm.formplugin.common.QuitPageUtils;

/**
 * @类名: QuitApplyAuditMobPlugin  
 * @描述:  移动端工作流离职审核单
 */
public class QuitApplyAuditMobPlugin  extends AbstractMobBillPlugIn {

	
    private final static String PANEL_ATTACH = "attachap";
    private static final String CACHE_APPLY_OPEN = "cache_apply_open";
    private static final String PANEL_UP="panelup";
    private static final String PANEL_DOWN="paneldown";
    private static final String OP_APPLY_DOWN="donothing_applydown";
    private static final String OP_APPLY_UP="donothing_applyup";
    
    private static final String APPLY_VEC = "applyvec";
	private static final String APPLY_FLEX = "applyflex";		
	
	@Override
	public void afterBindData(EventObject object) {
		super.afterBindData(object);
		// The cache is emptied on every bind, which counts as NO, so this call collapses the form
		// and stores YES.
		getView().getPageCache().remove(CACHE_APPLY_OPEN);
		applyFlexOpen();//默认收起申请表单
		// The same helper is used again in afterDoOperation to toggle these sections by operation
		// key.
		QuitApplyEmpServiceHelper.handleQuitInfoFlexOpen(getView(), false);
        QuitApplyEmpServiceHelper.handleErmanFlexOpen(getView(), false);
		setWfBillHead();
		QuitPageUtils.setAttachmentDefaultImage(getView());
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// Clicks on the two controls registered below are handed to QuitPageUtils.clickApplyFlex
		// together with the model and the view.
		QuitPageUtils.clickApplyFlex(evt, this.getModel(), this.getView());
	}
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Click listeners must be registered here for click to fire for these controls.
		addClickListeners(APPLY_FLEX);
		addClickListeners(APPLY_VEC);
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		// 操作标识
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Every operation key is offered to all three toggles; clickApplyFlexOpen acts only on the
        // applydown and applyup keys.
        clickApplyFlexOpen(operateKey);
        QuitApplyEmpServiceHelper.clickQuitInfoFlex(this.getView(), operateKey);
        QuitApplyEmpServiceHelper.clickErmanFlex(this.getView(), operateKey);
	}
	
	private void clickApplyFlexOpen(String operateKey) {
		// Both keys flip the section, not set a fixed direction; which way it goes depends on the
		// cached value.
		if(OP_APPLY_DOWN.equals(operateKey)||OP_APPLY_UP.equals(operateKey)) {
			applyFlexOpen();    
		}
	}
	
	 private void applyFlexOpen() {
	    	IFormView view = this.getView();
	        IPageCache pageCache = this.getView().getPageCache();
	        // The cache holds the next action, not the current state. Missing or NO collapses the
	        // section and stores YES; YES expands it and stores NO. So the bind collapses, a first
	        // toggle expands, and a second toggle collapses again.
	        String isOpen = pageCache.get(CACHE_APPLY_OPEN);
	        if (HRStringUtils.isEmpty(isOpen)) {
	            isOpen = YesNo.NO.getValue();
	        }
	        if(YesNo.NO.getValue().equals(isOpen)) {
	        	//收起
	        	view.setVisible(false, "delayreason","isviewflow","aphone","aemail",PANEL_ATTACH, PANEL_UP);
	            view.setVisible(true, PANEL_DOWN);
	            pageCache.put(CACHE_APPLY_OPEN, YesNo.YES.getValue());
	        }else {
	        	//展开
	        	view.setVisible(true, "delayreason","isviewflow","aphone","aemail",PANEL_ATTACH, PANEL_UP);
	            view.setVisible(false, PANEL_DOWN);
	            pageCache.put(CACHE_APPLY_OPEN, YesNo.NO.getValue());
	        }
	    }
	
	private void setWfBillHead() {
		// The header controls belong to the parent workflow view, so the avatar and bill name are
		// written there.
		IFormView wfMobView=this.getView().getParentView();
		String name=(String) this.getModel().getValue("name");
		QuitPageUtils.setNameAndNumber(this.getView());
		String headSculpture=this.getModel().getDataEntity().getString("person.headsculpture");
		QuitPageUtils.setAvatar(wfMobView,"applierimg", HRImageUrlUtil.getImageFullUrl(headSculpture));
		Label billname=(Label) wfMobView.getControl("billname");
		// When the parent has no billname control, the method returns before sendFormAction.
		if(billname==null) {
			return;
		}
		billname.setText(MessageFormat.format(ResManager.loadKDString("{0}的离职申请单", "QuitApplyAuditMobPlugin_0", "hr-htm-formplugin", new Object[0]),name));
		// sendFormAction is called with the parent view so the changes made to it are sent out.
		this.getView().sendFormAction(wfMobView);
	}
}
