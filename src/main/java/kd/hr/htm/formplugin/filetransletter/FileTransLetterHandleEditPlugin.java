/*
 * Before the letter form opens, it reads the stored status of the letter being opened from
 * "htm_filetransletterbase". The form opens editable only when that status is "0" and read-only
 * otherwise.
 */
package kd.hr.htm.formplugin.filetransletter;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class FileTransLetterHandleEditPlugin extends HRDataBaseEdit {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BillShowParameter baseShowParameter = (BillShowParameter)e.getFormShowParameter();
        // The key is parsed from its string form, so a key that is not numeric throws
        // NumberFormatException.
        Long pkId = Long.parseLong(baseShowParameter.getPkId().toString());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("htm_filetransletterbase");
        DynamicObject dynamicObject = serviceHelper.queryOne("filetranstatus", pkId);
        String state = dynamicObject.getString("filetranstatus");
        if ("0".equals(state)) {
            baseShowParameter.setStatus(OperationStatus.EDIT);
        } else {
            // Any other status, including a null one, opens the form for viewing only.
            baseShowParameter.setStatus(OperationStatus.VIEW);
        }
    }
}
