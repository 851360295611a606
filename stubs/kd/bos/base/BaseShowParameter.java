// Stand-in for the form platform's parameters of a base data or bill form to show.
package kd.bos.base;

import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {
    private Object pkId;

    /** A bill shown by its pk with no status set opens for edit. */
    @Override
    public kd.bos.bill.OperationStatus getStatus() {
        return !isStatusSet() && pkId != null ? kd.bos.bill.OperationStatus.EDIT : super.getStatus();
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
