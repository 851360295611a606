/*
 * Adds the admin intro letter action to the quit handling list. After binding, the action button
 * is hidden when the sihc configuration is off. Before the action runs, exactly one row must be
 * selected and its application must not have bill status "G". After a successful run, the letter
 * service validates the selection. The confirm callback opens the detail page of the effective
 * letter linked to the focused row.
 */
package kd.hr.htm.formplugin.handle.sihc;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.htm.business.domain.repository.AdminTroLetterRepository;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.sihc.ISystemConfigService;
import kd.hr.htm.business.domain.service.troletter.IAdminTroLetterService;

public class QuitHandleListSihcPlugin extends HRDataBaseList {
	private static final Log LOGGER = LogFactory.getLog(QuitHandleListSihcPlugin.class);
	/**
	 * The button key and the operation key share one string; the first is used for visibility and
	 * the second for matching operations.
	 */
	private static final String BTN_ISSUEADMINTRO = "issueadmintro";   // 触发器
	private static final String OPTKEY_ISSUEADMINTRO = "issueadmintro"; 
	/**
	 * Holds the operation keys that need the re-submit check; the static block adds only the issue
	 * key, and rejectToSubmitVal skips every other key.
	 */
	private static final Set<String> REJECTTOSUBMIT_VALID_OP = new HashSet<>(16);
	
	static {
		LOGGER.info("QuitHandleListPlugin===static====start");
		// 驳回至待提交校验
		REJECTTOSUBMIT_VALID_OP.add(OPTKEY_ISSUEADMINTRO);    
		LOGGER.info("QuitHandleListPlugin===static====end");
	}

    /**
     * The button is only ever hidden here; when sihc is enabled its visibility is left as the form
     * defines it.
     */
    @Override
    public void afterBindData(EventObject e) {
    	// 未启用 sihc 配置时隐藏该按钮
    	Boolean enableSihc = ISystemConfigService.getInstance().enableSihc();
		if (!enableSihc) {
			 this.getView().setVisible(false, new String[] { BTN_ISSUEADMINTRO });
		}
    }
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		LOGGER.info("QuitHandleListPlugin===beforeDoOperation====start");
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		ListSelectedRowCollection selectedRows = getSelectedRows();
		if (OPTKEY_ISSUEADMINTRO.equals(operate.getOperateKey())) {  // 驻外行政委托函前端校验
			// The letter is issued for one application at a time. Selecting no row or several rows
			// cancels before any status lookup.
			if (selectedRows.size() != 1) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("每次只能处理一条数据。", "QuitHandleListPlugin_0", "hr-htm-formplugin"));
				args.setCancel(true);
				return;
			}
			ListSelectedRow listSelectedRow = selectedRows.get(0); // 获取第一行
			// The boolean result is ignored, because the check cancels through args itself.
			rejectToSubmitVal(args, (Long) listSelectedRow.getPrimaryKeyValue());
		}
		LOGGER.info("QuitHandleListPlugin===beforeDoOperation====end");
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		LOGGER.info("QuitHandleListPlugin===afterDoOperation====start");
		super.afterDoOperation(afterDoOperationEventArgs);
		// A null or failed result skips the follow-up validation, and the end log is not written.
		OperationResult result = afterDoOperationEventArgs.getOperationResult();
		// 操作成功后进行校验提示
		if (result != null && result.isSuccess()) {
			String operateKey = afterDoOperationEventArgs.getOperateKey();
			if (OPTKEY_ISSUEADMINTRO.equals(operateKey)) {
				// The current list selection and this plugin are handed to the letter service for
				// the follow-up validation.
				IAdminTroLetterService.getInstance().openAdminTroLetterValidate(afterDoOperationEventArgs, this.getSelectedRows(), this, true);
			}
			LOGGER.info("QuitHandleListPlugin===afterDoOperation====end");
			return;
		}
	}

	/**
	 * 弹出框回调
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		LOGGER.info("QuitHandleListPlugin===confirmCallBack====start");
		super.confirmCallBack(messageBoxClosedEvent);
		// On Yes, finds the effective admin intro letter whose quitapply.id equals the focused row's
		// key and opens its detail page.
		if ("htm_admintroletterlog_callbackid".equals(messageBoxClosedEvent.getCallBackId())) {
			if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
				// 打开详情
				DynamicObject adminTroLetter = AdminTroLetterRepository.getInstance().queryOne("id",
						new QFilter[] { new QFilter("quitapply.id", "=", this.getFocusRowPkId()),
								new QFilter("iseffective", "=", Boolean.TRUE) });
				// The letter is found through the focused row, not through the selected rows.
				IAdminTroLetterService.getInstance().showAdminTroLetterDetailPage(this.getView(),
						adminTroLetter.get("id"));
			}
		}
		LOGGER.info("QuitHandleListPlugin===confirmCallBack====end");
	}
	
	/**
	 * “待重新提交”校验
	 */
	private boolean rejectToSubmitVal(BeforeDoOperationEventArgs args, Long billId) {
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		// 只针对指定触发器操作，进行“待重新提交”状态校验
		if (!REJECTTOSUBMIT_VALID_OP.contains(operateKey)) {
			return true;
		}
		// Only the bill status field is loaded, because it is the only value this check reads.
		DynamicObject quitapply = QuitApplyHelper.getInstance().queryOne("billstatus", billId);
		String billstatus = quitapply.getString("billstatus");
		if ("G".equals(billstatus)) {// 待重新提交
			getView().showErrorNotification(
					ResManager.loadKDString("离职申请已被驳回至“待重新提交”阶段，不允许操作。", "QuitHandleListPlugin_4", "hr-htm-formplugin"));
			args.setCancel(true);
			return false;
		}
		return true;
	}

}
