// Stand-in for the form platform's list view: the rows of the bill's entity, selected rows, the
// tree model, and the list operations that open, delete or refresh bills.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import standin.Platform;
import standin.Store;

public class ListView extends FormView implements ITreeListView {
    private final TreeListModel treeModel = new TreeListModel();
    private final List<Object> selected = new ArrayList<>();

    public ListView(FormShowParameter showParameter, FormView parent) {
        super(showParameter, parent);
    }

    @Override
    protected String pluginsKey() {
        return "listPlugins";
    }

    @Override
    protected void loadData() {
        // a list has no data of its own: its rows are read from the store
    }

    @Override
    public String getBillFormId() {
        String billFormId = ((ListShowParameter) getFormShowParameter()).getBillFormId();
        return billFormId == null ? getFormId() : billFormId;
    }

    @Override
    public ITreeModel getTreeModel() {
        return treeModel;
    }

    public void select(List<Object> pks) {
        selected.clear();
        selected.addAll(pks);
    }

    /** The rows the list shows. */
    public List<DynamicObject> rows() {
        return Store.find(meta.entityId());
    }

    @Override
    protected OperationResult execute(String type) {
        OperationResult result = new OperationResult();
        switch (type) {
            case "new":
                showBill(OperationStatus.ADDNEW, null);
                return result;
            case "modify":
            case "view":
                if (selected.isEmpty()) {
                    result.setSuccess(false);
                    result.setMessage("请选择要执行操作的数据。");
                    return result;
                }
                showBill("view".equals(type) ? OperationStatus.VIEW : OperationStatus.EDIT, selected.get(0));
                return result;
            case "delete":
                for (Object pk : selected) {
                    if (Store.delete(meta.entityId(), pk)) {
                        Platform.say("deleted " + meta.entityId() + " " + pk);
                        result.getSuccessPkIds().add(pk);
                    }
                }
                selected.clear();
                return result;
            case "refresh":
                return result;
            default:
                return super.execute(type);
        }
    }

    /** Opens the bill form of the list, with the show type of the list's own open style. */
    private void showBill(OperationStatus status, Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(getBillFormId());
        parameter.setStatus(status);
        parameter.setPkId(pk);
        parameter.getOpenStyle().setShowType(getFormShowParameter().getOpenStyle().getShowType());
        showForm(parameter);
    }

    @Override
    protected void childClosed(FormView child, Object data) {
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).billClosedCallBack(new BillClosedCallBackEvent(this, data));
            }
        });
    }

    /** The lookup of a filter column ("group.name"): the filter containers' listeners may add filters. */
    @Override
    public void f7(String field) {
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(this, field);
        for (Control control : new ArrayList<>(getControls().values())) {
            if (control instanceof FilterContainer) {
                for (Object listener : control.getListeners()) {
                    ((BeforeFilterF7SelectListener) listener).beforeF7Select(event);
                }
            }
        }
        String head = field.contains(".") ? field.substring(0, field.indexOf('.')) : field;
        DynamicProperty prop = (DynamicProperty) getModel().getProperty(head);
        lookup(field, prop.getRefEntity(), null, event.getCustomQFilters());
    }

    @Override
    public void show() {
        Platform.say("list " + getFormId() + " of " + meta.entityId() + ", selected " + selected);
        String tree = meta.json.getString("tree");
        if (tree != null) {
            DynamicProperty prop = (DynamicProperty) getModel().getProperty(tree);
            Platform.say("  tree filter " + treeModel.getTreeFilter());
            for (DynamicObject node : Store.find(prop.getRefEntity(), treeModel.getTreeFilter().toArray(new QFilter[0]))) {
                Platform.say("  node " + node);
            }
        }
        for (DynamicObject row : rows()) {
            Platform.say("  row " + row);
        }
        showStates();
    }
}
