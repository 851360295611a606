// Stand-in for the form platform's operation run on a view.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.IFormView;

public class FormOperate extends AbstractOperate {
    private final IFormView view;
    private final OperateOption option;

    public FormOperate(String operateKey, String type, IFormView view, OperateOption option) {
        super(operateKey, type);
        this.view = view;
        this.option = option;
    }

    public IFormView getView() {
        return view;
    }

    public OperateOption getOption() {
        return option;
    }
}
