/*
 * Handles the dialog that adds a departed employee to the blacklist. After the confirm operation
 * it reads the reason and description, builds parameters for the departure record passed in the id
 * custom parameter, rejects employees already blacklisted, saves, then closes with a success
 * notice on the parent. A page-cache flag, isalreadyclose, lets beforeClosed skip its
 * unsaved-changes prompt once the dialog closes itself after saving or after the user agrees to
 * cancel.
 */
package kd.hr.htm.formplugin.blacklist;

import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.service.blacklist.IBlackListService;
import kd.hr.htm.formplugin.common.CancelPageHelper;

/**
 * @Description: 加入员工黑名单单据插件
 */
public class BlackListPlugin extends AbstractFormPlugin {
    // 按钮标识
    /**
     * 确认按钮
     */
    private static final String CONFIRM = "confirm";
    /**
     * 取消按钮
     */
    private static final String BTNCANCEL = "btncancel";
    // 单据标识
    /**
     * 黑名单原因描述
     */
    private static final String TOBLACKLISTREASONDES = "toblacklistreasondes";
    /**
     * 黑名单原因
     */
    private static final String TOBLACKLISTID = "toblacklistid";


    private static final Log LOGGER = LogFactory.getLog(BlackListPlugin.class);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        JSONObject customParams = (JSONObject) getView().getFormShowParameter().getCustomParams();
        // Custom parameters are read before the operation key is checked, so every operation
        // expects them to be present.
        Long quitFileInfoId = customParams.getLong("id");
        // 执行加入黑名单
        if (CONFIRM.equals(operateKey)) {
            // 加入黑名单流程
            doSaveBlackList(quitFileInfoId);
        }
    }

    /**
     * 添加员工黑名单
     *
     * @param quitFileInfoId 离职档案id
     */
    private void doSaveBlackList(Long quitFileInfoId) {
        // 1、获得界面->单据中的数据
        // 黑名单服务
        IBlackListService blackListService = IBlackListService.getInstance();
        // Assumes a reason has been chosen; the stored value is the reason's name, not its id.
        String reason = getModel().getDataEntity().getDynamicObject(TOBLACKLISTID).getString("name");
        String reasonDetail = getModel().getDataEntity().getString(TOBLACKLISTREASONDES);
        // 参数转换构造
        List<Map<String, Object>> blackListParamList = blackListService.buildBlackListParamMap(Collections.singletonList(quitFileInfoId), reason, reasonDetail);
        // 检查是否已存在黑名单中
        Long employeeId = (Long) blackListParamList.get(0).get("employee");
        Boolean exist = blackListService.isExistBlackList(employeeId);
        if (Boolean.TRUE.equals(exist)) {
            getView().showErrorNotification(ResManager.loadKDString("该人员已经存在黑名单中。", "BlackListPlugin_0", "hr-htm-formplugin", new Object[0]));
            return;
        }
        // 2、黑名单单据操作，数据状态处理
        Boolean addSuccess = blackListService.batchAddBlackList(blackListParamList);
        // Only an explicit false counts as failure here; a null result goes on to close the
        // dialog.
        if (Boolean.FALSE.equals(addSuccess)) {
            getView().showErrorNotification(ResManager.loadKDString("加入黑名单失败，请联系管理员。", "BlackListPlugin_1", "hr-htm-formplugin", new Object[0]));
            return;
        }

        // 设置黑名单已经关闭
        getPageCache().put("isalreadyclose", "1");
        getView().close();
        getView().getParentView().showSuccessNotification(ResManager.loadKDString("加入黑名单成功。", "BlackListPlugin_2", "hr-htm-formplugin", new Object[0]));
        // 刷新父页面
        getView().sendFormAction(getView().getParentView());
    }


    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // 关闭拦截提示
        if (getView().getModel().getDataChanged() && !"1".equals(getPageCache().get("isalreadyclose"))) {
            CancelPageHelper.cancelPageTips(getView(), this, BTNCANCEL);
            event.setCancel(true);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String actionId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult resultValue = messageBoxClosedEvent.getResult();
        if (HRStringUtils.equals(actionId, BTNCANCEL) && MessageBoxResult.Yes == resultValue) {
            // 设置黑名单已经关闭
            getPageCache().put("isalreadyclose", "1");
            getView().close();
        }
    }
}
