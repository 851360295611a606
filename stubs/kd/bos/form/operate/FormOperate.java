// Stand-in for the form platform's operation run on a view.
package kd.bos.form.operate;

import kd.bos.form.IFormView;

public class FormOperate extends AbstractOperate {
    private final IFormView view;

    public FormOperate(String operateKey, String type, IFormView view) {
        super(operateKey, type);
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }
}
