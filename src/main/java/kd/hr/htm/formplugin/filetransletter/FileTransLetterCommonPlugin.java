/*
 * Supplies the file transfer letter details that the shared activity form plugin needs: the status
 * field, the activity type, the localized task name and the submit handling. On a
 * "donothing_submit" call, handleSubmit marks the bound letter finished with the current date and
 * asks the handle service to check it. If the check passes, the form saves, switches to view and
 * sends the quit-activity message. If it fails, the earlier status and finish date are restored
 * and the service's message is shown.
 */
package kd.hr.htm.formplugin.filetransletter;

import java.util.Date;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.htm.business.domain.service.filetransletter.IFileTransLetterHandleService;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.common.enums.ActivityStatusEnum;
import kd.hr.htm.common.enums.ActivityTypeEnum;
import kd.hr.htm.formplugin.activity.ActivityCommonPlugin;

public class FileTransLetterCommonPlugin extends ActivityCommonPlugin {

    @Override
    protected String getActivityStatus() {
        // Reads the same "filetranstatus" field that handleSubmit overwrites, so the status
        // reported follows any unsaved change in the model.
        IDataModel model = this.getModel();
        DynamicObject billDy = model.getDataEntity();
        return billDy.getString("filetranstatus");
    }

    @Override
    protected String getActivityType() {
        return ActivityTypeEnum.FILETRANSLETTER.getType();
    }

    @Override
    protected String getTaskName() {
        return ResManager.loadKDString("调档函", "FileTransLetterCommonPlugin_0", "hr-htm-formplugin", new Object[0]);
    }

    @Override
    protected void handleSubmit(String args) {
        // Any other argument returns at once and leaves the model unchanged.
        if (!"donothing_submit".equals(args)) {
            return;
        } else {
            IDataModel model = this.getModel();
            // The old values are kept before they are overwritten, so the failure branch can put
            // them back.
            Object status = model.getValue("filetranstatus");
            Object finishDate = model.getValue("finishdate");
            // The finished status and date are set before dealSubmit runs, so the service checks
            // the letter as it would be saved.
            model.setValue("filetranstatus", ActivityStatusEnum.FINISHED.getStatus());
            model.setValue("finishdate", new Date());
            DynamicObject fileTransLetter = model.getDataEntity();
            IFormView view = this.getView();
            Tuple<Boolean, String> result = IFileTransLetterHandleService.getInstance().dealSubmit(fileTransLetter);
            // item1 is the pass flag; item2 is the message shown when the check fails.
            if (result.item1) {
                // Save runs first; once it succeeds the form switches to view and the quit-activity
                // message is sent; quitapply and activity must both be set here.
                if (view.invokeOperation("save").isSuccess()) {
                    // Only the show parameter's status changes here; nothing is sent if the save
                    // fails.
                    this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
                    IQuitStaffService.getInstance().sendQuitActivityMsg(((DynamicObject)model.getValue("quitapply")).getLong("id"), ((DynamicObject)model.getValue("activity")).getString("number"));
                }
            } else {
                // The letter is not finished, so a later save keeps the status it had.
                model.setValue("filetranstatus", status);
                model.setValue("finishdate", finishDate);
                view.showErrorNotification(result.item2);
            }

        }
    }
}
