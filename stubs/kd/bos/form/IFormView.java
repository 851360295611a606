// Stand-in for the form platform's view of an open form.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    <T extends Control> T getControl(String key);

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    IFormView getParentView();

    void setVisible(Boolean visible, String... keys);

    void showErrorNotification(String message);

    void showForm(FormShowParameter parameter);

    void close();
}
