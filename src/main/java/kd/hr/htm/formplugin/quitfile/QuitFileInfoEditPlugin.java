/*
 * Reacts to operations on a quit-record form by opening related pages or driving the current view.
 * Before any branch it reads the employee id from the form's custom parameter "employee" and loads
 * that employee's quit record, so every operation, refresh and close included, performs the
 * lookup. The loaded record's id is what both the edit page and the blacklist-reason dialog
 * receive.
 */
package kd.hr.htm.formplugin.quitfile;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.htm.business.domain.service.blacklist.IBlackListService;
import kd.hr.htm.business.domain.service.quitfileinfo.IQuitFileInfoDrawService;
import kd.hr.htm.formplugin.common.QuitPageUtils;

public class QuitFileInfoEditPlugin extends HRDataBaseEdit {

    private static final String OPTKEY_MODIFYQUITINFO = "modifyquitinfo";

    private static final String OPTKEY_ADDBLACKLIST = "addblacklist";

    private IQuitFileInfoDrawService fileInfoDrawService = IQuitFileInfoDrawService.getInstance();

    private static final Log LOGGER = LogFactory.getLog(QuitFileInfoShowPlugin.class);//日志

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object customParam = formShowParameter.getCustomParam("employee");
        LOGGER.info(MessageFormat.format("employeeId is ->: {0}", customParam));
        Long employeeId = HRJSONUtils.getLongValOfCustomParam(customParam);
        DynamicObject quitFileInfoValue = fileInfoDrawService.getQuitFileInfoValue(employeeId);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // 修改离职档案
        if (OPTKEY_MODIFYQUITINFO.equals(operateKey)) {
            // Opens the htm_quitfileinfo page in EDIT status on the loaded record's id, titled
            // with the localized caption.
            QuitPageUtils.showPage(getView(), "htm_quitfileinfo", quitFileInfoValue.getLong("id"),
                    OperationStatus.EDIT,
                    ResManager.loadKDString("修改离职信息", "QuitFileInfoEditPlugin_0",
                            "hr-htm-formplugin", new Object[]{}));

        }

        // 添加到黑名单
        if (OPTKEY_ADDBLACKLIST.equals(operateKey)) {
            // An employee already on the blacklist gets an error notice, and the method returns
            // before the dialog opens; a null result counts as not listed, since only Boolean.TRUE
            // matches.
            Boolean exist = IBlackListService.getInstance().isExistBlackList(employeeId);
            if (Boolean.TRUE.equals(exist)) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("该人员已经存在黑名单中。", "QuitFileInfoEditPlugin_1",
                                "hr-htm-formplugin", new Object[]{}));
                return;
            }
            // The reason dialog receives the quit record's id under the key "id" and is shown
            // modally.
            Map<String, Object> map = Maps.newHashMap();
            map.put("id", quitFileInfoValue.getLong("id"));
            QuitPageUtils.showFormViewOfModal(getView(), "htm_addblacklistreason", map);
        }
        // These two keys are mapped onto the view's own refresh and close operations.
        if("refreshcontent".equals(operateKey))
        {
            this.getView().invokeOperation("refresh");
        }

        if("reexit".equals(operateKey))
        {
            this.getView().invokeOperation("close");
        }

    }
}
