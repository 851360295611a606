// Stand-in for the form platform's operation run on a view.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;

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

    /** The operation's name, from the form's metadata "names". */
    public LocaleString getOperateName() {
        String name = ((FormView) view).getMeta().map("names").get(getOperateKey());
        return new LocaleString(name == null ? getOperateKey() : name);
    }

    public OperateOption getOption() {
        return option;
    }
}
