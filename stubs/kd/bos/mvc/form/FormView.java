// Stand-in for the form platform's view: opens a form with its plug-ins, fires their events in the
// platform's order, keeps control states, runs operations by their plain type, records what happens.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import standin.DataModel;
import standin.Meta;
import standin.Operations;
import standin.PageCache;
import standin.Platform;
import standin.Store;

/**
 * In this stub the view has no client page: notifications, messages, operation results and view
 * updates are only recorded as lines through say, whereas the platform's form view sends them to
 * the user's page to be shown.
 */
public class FormView implements IFormView {
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.container.",
        "kd.bos.form.field.", "kd.bos.filter.", "kd.bos.list.", "kd.bos.ext.form.control.",
        "kd.bos.ext.form.container.", "kd.bos.form.chart."};
    /** Plain operation types a view runs even when its metadata does not list the key. */
    private static final List<String> PLAIN_TYPES = Arrays.asList("refresh", "close", "save", "donothing");

    protected final Meta meta;
    private final FormShowParameter showParameter;
    private final FormView parent;
    private final String pageId;
    private final DataModel model;
    private final PageCache pageCache = new PageCache();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Map<String, Object>> states = new LinkedHashMap<>();
    private Object returnData;
    private boolean closed;

    public FormView(FormShowParameter showParameter, FormView parent) {
        this.showParameter = showParameter;
        this.parent = parent;
        this.pageId = Platform.newPageId(showParameter.getFormId());
        this.meta = Meta.of(showParameter.getFormId());
        this.model = new DataModel(this, Meta.typeOf(showParameter.getFormId()));
        if (parent != null) {
            showParameter.setParentPageId(parent.getPageId());
            showParameter.setParentFormId(parent.getFormId());
        }
    }

    public String getFormId() {
        return showParameter.getFormId();
    }

    public Meta getMeta() {
        return meta;
    }

    /** The form's plug-ins, from its metadata, in order. */
    protected String pluginsKey() {
        return "plugins";
    }

    /**
     * Creates the plug-ins and fires the opening events: preOpenForm (which may refuse the open),
     * initialize, registerListener, data created or loaded, beforeBindData, afterBindData.
     */
    public boolean open() {
        if (meta != null) {
            for (String className : meta.list(pluginsKey())) {
                try {
                    AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                    plugin.setView(this);
                    plugins.add(plugin);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("plug-in not found: " + className, e);
                }
            }
            // the fields the form's metadata makes mandatory
            meta.list("mustInput").forEach(key -> state(key, "mustInput", true));
        }
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(showParameter);
        fire(p -> p.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            Platform.say("open refused: " + preOpen.getCancelMessage());
            return false;
        }
        LoadCustomControlMetasArgs customMetas = new LoadCustomControlMetasArgs(showParameter);
        fire(p -> p.loadCustomControlMetas(customMetas));
        for (Map<String, Object> item : customMetas.getItems()) {
            say("custom controls " + item.get("id") + ": " + String.join(" ", Platform.texts(item)));
        }
        GetEntityTypeEventArgs entityType = new GetEntityTypeEventArgs(model.getDataEntityType());
        fire(p -> p.getEntityType(entityType));
        if (entityType.getNewEntityType() != null) {
            model.setDataEntityType(entityType.getNewEntityType());
        }
        fire(AbstractFormPlugin::initialize);
        fire(p -> p.registerListener(new EventObject(this)));
        loadData();
        bind();
        return true;
    }

    protected void bind() {
        fire(p -> p.beforeBindData(new EventObject(this)));
        fire(p -> p.afterBindData(new EventObject(this)));
        if (meta != null) {
            // list controls bind their rows after the form
            meta.map("controls").forEach((key, type) -> {
                if ("BillList".equals(type)) {
                    ((kd.bos.list.BillList) getControl(key)).bindData();
                }
            });
        }
    }

    protected void loadData() {
        Object pk = showParameter instanceof BaseShowParameter ? ((BaseShowParameter) showParameter).getPkId() : null;
        if (pk == null || "".equals(pk) || Long.valueOf(0L).equals(pk)) {
            model.createNewData();
            fire(p -> p.afterCreateNewData(new EventObject(this)));
            return;
        }
        DynamicObject row = Store.load(model.getDataEntityType().getName(), pk);
        if (row == null) {
            Platform.say("no data " + pk);
            model.createNewData();
            return;
        }
        if (showParameter.getStatus() == OperationStatus.ADDNEW) {
            // a copy: the platform fills the new data with the values of the copied row
            model.createNewData();
            row.raw().remove("id");
            row.raw().forEach(model::setValue);
            fire(p -> p.afterCreateNewData(new EventObject(this)));
        } else {
            model.setDataEntity(row);
            if (showParameter.getStatus() == OperationStatus.EDIT) {
                MutexHelper.require(getEntityId(), "modify", String.valueOf(pk));
            }
            fire(p -> p.afterLoadData(new EventObject(this)));
        }
    }

    protected void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    /** Records a control state, shown after the scenario line. */
    public void state(String key, String name, Object value) {
        states.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(name, value);
        say(key + "." + name + " = " + Platform.fmt(value));
    }

    public Object stateOf(String key, String name) {
        Map<String, Object> state = states.get(key);
        return state == null ? null : state.get(name);
    }

    /** Records a line, marked with the form when it is not the current one. */
    public void say(String line) {
        FormView current = Platform.current();
        Platform.say(current == null || current == this ? line : "[" + getFormId() + "] " + line);
    }

    /** Called by the model when a value changed: recorded, then propertyChanged. */
    public void changed(String key, Object oldValue, Object newValue) {
        say(key + " = " + Platform.fmt(newValue));
        IDataEntityProperty prop = model.getProperty(key);
        if (prop != null) {
            PropertyChangedArgs args = new PropertyChangedArgs(prop,
                new ChangeData[] {new ChangeData(0, model.getDataEntity(), oldValue, newValue)});
            fire(p -> p.propertyChanged(args));
        }
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            control = newControl(key);
            if (control == null) {
                OnGetControlArgs args = new OnGetControlArgs(this, key);
                fire(p -> p.onGetControl(args));
                control = args.getControl();
            }
            if (control == null) {
                return null;
            }
            control.setKey(key);
            control.setView(this);
            controls.put(key, control);
        }
        return (T) control;
    }

    private Control newControl(String key) {
        String className = meta == null ? null : meta.map("controls").get(key);
        IDataEntityProperty prop = model.getProperty(key);
        if (className == null && prop instanceof DynamicProperty) {
            String kind = ((DynamicProperty) prop).getKind();
            className = "basedata".equals(kind) ? "BasedataEdit" : "mulbasedata".equals(kind) ? "MulBasedataEdit"
                : "entry".equals(kind) ? "EntryGrid" : "text".equals(kind) ? "TextEdit" : "FieldEdit";
        }
        if (className == null) {
            return null;
        }
        for (String pkg : CONTROL_PACKAGES) {
            try {
                return (Control) Class.forName(pkg + className).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // try the next package
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("control class not known: " + className);
    }

    /** Controls made at run time become part of the view. */
    public void createControlIndex(List<Control> items) {
        for (Control control : items) {
            control.setView(this);
            controls.put(control.getKey(), control);
        }
    }

    public Map<String, Control> getControls() {
        return controls;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    public FormView getParent() {
        return parent;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return Platform.findPage(pageId);
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    /** The entity of the form, as the platform names it: the form's own id. */
    @Override
    public String getEntityId() {
        return getFormId();
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    @Override
    public void setStatus(OperationStatus status) {
        showParameter.setStatus(status);
        say("status " + status);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            state(key, "visible", visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            state(key, "enable", enable);
        }
    }

    /** The client is sent the whole view again. */
    @Override
    public void updateView() {
        // This only records a line in this stub; the platform's view sends the refreshed form to
        // the client.
        say("view updated");
    }

    /** The client is sent the value again; an entry's rows are recorded. */
    @Override
    public void updateView(String key) {
        // In this stub only an entry's rows are recorded, and any other field records nothing; the
        // platform's view sends the field's current value to the client.
        Object value = model.getDataEntity().get(key);
        if (value instanceof DynamicObjectCollection && model.getProperty(key) instanceof kd.bos.entity.property.EntryProp) {
            for (DynamicObject row : (DynamicObjectCollection) value) {
                say(key + " row " + Platform.fmt(row.raw()));
            }
        }
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        state(key, "metadata", metadata);
    }

    /**
     * Unlike the platform's view, which shows an error notice on the user's page, this stub only
     * records the message as a line; the success and tip notices and showMessage below do the
     * same.
     */
    @Override
    public void showErrorNotification(String message) {
        say("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        say("success: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        say("tip: " + message);
    }

    @Override
    public void showMessage(String message) {
        say("message: " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        say("confirm: " + message + " (" + options + ")");
        Platform.confirm(this, listener);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(message, options, listener);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
        ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        say("confirm: " + message + (detail == null || detail.isEmpty() ? "" : " [" + detail + "]") + " (" + options
            + ", buttons " + buttonNames.values() + ")");
        Platform.confirm(this, listener);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter instanceof ListShowParameter && parameter.getFormId() == null) {
            parameter.setFormId(((ListShowParameter) parameter).getBillFormId());
        }
        say("shows " + parameter.getFormId() + " " + Platform.describe(parameter));
        Platform.open(parameter, this);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        say("operation result: " + (result.isSuccess() ? "success" : "failed")
            + (result.getMessage() == null ? "" : ", " + result.getMessage()));
    }

    @Override
    public void sendFormAction(IFormView view) {
        // In this stub this only records that the action was sent; the platform's view sends the
        // given view's pending client actions to the page.
        say("form action of " + ((FormView) view).getFormId() + " sent");
    }

    /** The client proxy records the actions it is given. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            return (T) (IClientViewProxy) (name, param) -> say("client " + name + " " + Platform.fmt(param));
        }
        return null;
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    /** beforeClosed (which may keep the form open), then closed and the parent told. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent event = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(event));
        if (event.isCancel()) {
            return;
        }
        closed = true;
        say("closed " + getFormId());
        Platform.closed(this);
        if (parent != null) {
            parent.childClosed(this, returnData);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /** A form shown from this one has closed: its close callback is called with the data it returned. */
    protected void childClosed(FormView child, Object data) {
        CloseCallBack callBack = child.getFormShowParameter().getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(child, callBack.getActionId(), data));
        }
    }

    /** A click on a control: its click listeners are called. */
    public void click(String key) {
        Control control = getControl(key);
        if (control == null) {
            throw new IllegalArgumentException("no control " + key + " on " + getFormId());
        }
        for (Object listener : new ArrayList<>(control.getListeners())) {
            if (listener instanceof ClickListener) {
                ((ClickListener) listener).click(new EventObject(control));
            }
        }
    }

    @Override
    public OperationResult invokeOperation(String key) {
        return invokeOperation(key, OperateOption.create());
    }

    /** Runs an operation: beforeDoOperation, its plain type unless cancelled, afterDoOperation. */
    @Override
    public OperationResult invokeOperation(String key, OperateOption option) {
        String type = meta == null ? null : meta.map("operations").get(key);
        if (type == null && PLAIN_TYPES.contains(key)) {
            type = key;
        }
        if (type == null) {
            throw new IllegalArgumentException("no operation " + key + " on " + getFormId());
        }
        // a type may name the checks the operation runs before the plug-ins act: "donothing mustinput selected"
        List<String> checks = Arrays.asList(type.split(" "));
        type = checks.get(0);
        String missing = checks.contains("mustinput") ? missingMandatory() : null;
        String refused = missing != null ? "请填写“" + missing + "”。" : checks.contains("selected")
            && ((IListView) this).getSelectedRows().isEmpty() ? "请选择要执行操作的数据。" : null;
        if (refused != null) {
            OperationResult result = new OperationResult();
            result.setSuccess(false);
            result.setMessage(refused);
            say("op " + key + ": failed, " + refused);
            return result;
        }
        FormOperate operate = new FormOperate(key, type, this, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        if (this instanceof IListView) {
            before.setListSelectedData(((IListView) this).getSelectedRows());
        }
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            say("op " + key + ": cancelled");
            return null;
        }
        OperationResult result = execute(type);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, key, result);
        fire(p -> p.afterDoOperation(after));
        say("op " + key + ": " + (result.isSuccess() ? "success" : "failed")
            + (result.getMessage() == null ? "" : ", " + result.getMessage()));
        if ("printpreview".equals(type) && result.isSuccess()) {
            Object pk = this instanceof IListView ? ((IListView) this).getFocusRowPkId() : model.getDataEntity().getPkValue();
            standin.Print.print(meta.json.getString("printTemplate"), pk);
        }
        return result;
    }

    /** What an operation of that plain type does on a form. */
    protected OperationResult execute(String type) {
        OperationResult result = new OperationResult();
        DynamicObject data = model.getDataEntity();
        switch (type) {
            case "save":
            case "submit":
            case "unsubmit":
            case "audit":
            case "submiteffect":
                return store(result, type);
            case "refresh":
                refresh();
                return result;
            case "delete":
                Store.delete(data.getDynamicObjectType().getName(), data.getPkValue());
                say("deleted " + data.getDynamicObjectType().getName() + " " + data.getPkValue());
                return result;
            case "modify":
                MutexHelper.require(getEntityId(), "modify", String.valueOf(data.getPkValue()));
                setStatus(OperationStatus.EDIT);
                return result;
            case "printpreview":
                // the preview is printed when it opens, after the operation
                return result;
            case "viewflowchart":
                WorkflowServiceHelper.viewFlowchartWithEntityNumber(pageId, getEntityId(), data.getPkValue());
                return result;
            case "close":
                close();
                return result;
            case "donothing":
                return result;
            default:
                throw new IllegalArgumentException("operation type not known: " + type);
        }
    }

    /** Checks the fields made mandatory and the bill status rule, sets the status, and stores the data. */
    private OperationResult store(OperationResult result, String type) {
        DynamicObject data = model.getDataEntity();
        String missing = missingMandatory();
        String error = missing != null ? "请填写“" + missing + "”。" : Operations.statusCheck(type, data);
        if (error != null) {
            result.setSuccess(false);
            result.setMessage(error);
            return result;
        }
        String billStatus = Operations.targetStatus(type);
        if (billStatus != null) {
            data.set("billstatus", billStatus);
        }
        String entity = data.getDynamicObjectType().getName();
        Store.put(entity, data);
        say("stored " + entity + " " + data.getPkValue() + (billStatus == null ? "" : ", billstatus " + billStatus));
        result.getSuccessPkIds().add(data.getPkValue());
        model.setDataChanged(false);
        return result;
    }

    /** Reloads the stored data (new data when none is stored) and binds it again. */
    private void refresh() {
        DynamicObject row = Store.load(model.getDataEntityType().getName(), model.getDataEntity().getPkValue());
        if (row == null) {
            model.createNewData();
            fire(p -> p.afterCreateNewData(new EventObject(this)));
        } else {
            model.setDataEntity(row);
            fire(p -> p.afterLoadData(new EventObject(this)));
        }
        bind();
    }

    /** The first field made mandatory that holds no value, or null. */
    private String missingMandatory() {
        for (Map.Entry<String, Map<String, Object>> e : states.entrySet()) {
            if (Boolean.TRUE.equals(e.getValue().get("mustInput"))) {
                Object value = model.getDataEntity().get(e.getKey());
                if (value == null || "".equals(value) || value instanceof Collection && ((Collection<?>) value).isEmpty()) {
                    IDataEntityProperty prop = model.getProperty(e.getKey());
                    return prop == null ? e.getKey() : prop.getDisplayName().getLocaleValue();
                }
            }
        }
        return null;
    }

    /** The lookup of a basedata field: its listeners may add filters or cancel; the rows it offers. */
    public void f7(String field) {
        DynamicProperty prop = (DynamicProperty) model.getProperty(field);
        Control edit = getControl(field);
        ListShowParameter lookup = new ListShowParameter();
        lookup.setFormId(prop.getRefEntity());
        lookup.setBillFormId(prop.getRefEntity());
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, prop, lookup);
        for (Object listener : new ArrayList<>(edit.getListeners())) {
            if (listener instanceof BeforeF7SelectListener && !event.isCancel()) {
                ((BeforeF7SelectListener) listener).beforeF7Select(event);
            }
        }
        if (event.isCancel()) {
            say("f7 " + field + ": cancelled");
            return;
        }
        List<QFilter> filters = new ArrayList<>(event.getCustomQFilters());
        filters.addAll(lookup.getListFilterParameter().getQFilters());
        lookup(field, prop.getRefEntity(), lookup.getCaption(), filters);
    }

    protected void lookup(String field, String entity, String caption, List<QFilter> filters) {
        say("f7 " + field + (caption == null ? "" : " \"" + caption + "\"") + " filters " + filters);
        for (DynamicObject row : Store.find(entity, filters.toArray(new QFilter[0]))) {
            say("  lists " + row);
        }
    }

    /** Everything the view holds, for the scenario line `show`. */
    public void show() {
        say("form " + getFormId() + " " + showParameter.getStatus() + ", changed " + model.getDataChanged()
            + (showParameter.getCaption() == null ? "" : ", caption " + showParameter.getCaption()));
        if (!showParameter.getCustomParams().isEmpty()) {
            say("  params " + Platform.fmt(showParameter.getCustomParams()));
        }
        for (IDataEntityProperty prop : model.getDataEntityType().getProperties()) {
            Object value = model.getDataEntity().get(prop.getName());
            if (value != null && !"".equals(value) && !Long.valueOf(0L).equals(value)) {
                say("  " + prop.getName() + " = " + Platform.fmt(value));
            }
        }
        showStates();
    }

    protected void showStates() {
        states.forEach((key, state) -> say("  " + key + " " + Platform.fmt(state)));
        say("  page cache " + pageCache);
    }
}
