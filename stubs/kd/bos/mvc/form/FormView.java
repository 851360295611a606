// Stand-in for the form platform's view: opens a form with its plug-ins, fires their events in the
// platform's order, keeps control states, runs operations by their plain type, records what happens.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import standin.DataModel;
import standin.Meta;
import standin.PageCache;
import standin.Platform;
import standin.Store;

public class FormView implements IFormView {
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.container.",
        "kd.bos.form.field.", "kd.bos.filter.", "kd.bos.list.", "kd.bos.ext.form.control.",
        "kd.bos.ext.form.container."};

    protected final Meta meta;
    private final FormShowParameter showParameter;
    private final FormView parent;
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
        this.meta = Meta.of(showParameter.getFormId());
        String entity = meta == null ? showParameter.getFormId() : meta.entityId();
        this.model = new DataModel(this, Meta.typeOf(entity));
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

    /** Creates the plug-ins and fires the opening events: data is created or loaded, then bound. */
    public void open() {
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
        }
        fire(AbstractFormPlugin::initialize);
        fire(p -> p.registerListener(new EventObject(this)));
        loadData();
        fire(p -> p.beforeBindData(new EventObject(this)));
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    protected void loadData() {
        Object pk = showParameter instanceof BaseShowParameter ? ((BaseShowParameter) showParameter).getPkId() : null;
        if (pk == null || "".equals(pk)) {
            model.setDataEntity(new DynamicObject(model.getDataEntity().getDynamicObjectType()));
            fire(p -> p.afterCreateNewData(new EventObject(this)));
            return;
        }
        DynamicObject row = Store.load(model.getDataEntity().getDynamicObjectType().getName(), pk);
        if (row == null) {
            Platform.say("no data " + pk);
            return;
        }
        if (showParameter.getStatus() == OperationStatus.ADDNEW) {
            // a copy: the platform fills the new data with the values of the copied row
            row.raw().remove("id");
            row.raw().forEach((key, value) -> model.setValue(key, value));
            fire(p -> p.afterCreateNewData(new EventObject(this)));
        } else {
            model.setDataEntity(row);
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
        Platform.say(key + "." + name + " = " + Platform.fmt(value));
    }

    public Object stateOf(String key, String name) {
        Map<String, Object> state = states.get(key);
        return state == null ? null : state.get(name);
    }

    /** Called by the model when a value is set. */
    public void changed(String key, Object value) {
        Platform.say(key + " = " + Platform.fmt(value));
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
        IDataEntityProperty prop = model.getDataEntity().getDynamicObjectType().getProperty(key);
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

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            state(key, "visible", visible);
        }
    }

    @Override
    public void showErrorNotification(String message) {
        Platform.say("error: " + message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        Platform.say("shows " + parameter.getFormId() + " " + Platform.describe(parameter));
        Platform.open(parameter, this);
    }

    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        Platform.say("closed " + getFormId());
        Platform.closed(this);
        if (parent != null) {
            parent.childClosed(this, returnData);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /** A form shown from this one has closed. */
    protected void childClosed(FormView child, Object data) {
    }

    /** Runs an operation: beforeDoOperation, its plain type unless cancelled, afterDoOperation. */
    public OperationResult invokeOperation(String key) {
        String type = meta == null ? null : meta.map("operations").get(key);
        if (type == null) {
            throw new IllegalArgumentException("no operation " + key + " on " + getFormId());
        }
        FormOperate operate = new FormOperate(key, type, this);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            Platform.say("op " + key + ": cancelled");
            return null;
        }
        OperationResult result = execute(type);
        Platform.say("op " + key + ": " + (result.isSuccess() ? "success" : "failed")
            + (result.getMessage() == null ? "" : ", " + result.getMessage()));
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, key, result);
        fire(p -> p.afterDoOperation(after));
        return result;
    }

    /** What an operation of that plain type does on a form. */
    protected OperationResult execute(String type) {
        OperationResult result = new OperationResult();
        DynamicObject data = model.getDataEntity();
        switch (type) {
            case "save":
                String missing = missingMandatory();
                if (missing != null) {
                    result.setSuccess(false);
                    result.setMessage("请填写“" + missing + "”。");
                    return result;
                }
                Store.put(data.getDynamicObjectType().getName(), data);
                Platform.say("stored " + data.getDynamicObjectType().getName() + " " + data.getPkValue());
                result.getSuccessPkIds().add(data.getPkValue());
                model.setDataChanged(false);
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

    /** The first field made mandatory that holds no value, or null. */
    private String missingMandatory() {
        for (Map.Entry<String, Map<String, Object>> e : states.entrySet()) {
            if (Boolean.TRUE.equals(e.getValue().get("mustInput"))) {
                Object value = model.getDataEntity().get(e.getKey());
                if (value == null || "".equals(value) || (value instanceof java.util.Collection && ((java.util.Collection<?>) value).isEmpty())) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    /** The lookup of a basedata field: its listeners may add filters or cancel; the rows it offers. */
    public void f7(String field) {
        DynamicProperty prop = (DynamicProperty) model.getDataEntity().getDynamicObjectType().getProperty(field);
        BasedataEdit edit = getControl(field);
        ListShowParameter lookup = new ListShowParameter();
        lookup.setFormId(prop.getRefEntity());
        lookup.setBillFormId(prop.getRefEntity());
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, prop, lookup);
        for (BeforeF7SelectListener listener : edit.getF7Listeners()) {
            listener.beforeF7Select(event);
        }
        if (event.isCancel()) {
            Platform.say("f7 " + field + ": cancelled");
            return;
        }
        lookup(field, prop.getRefEntity(), lookup.getCaption(), event.getCustomQFilters());
    }

    protected void lookup(String field, String entity, String caption, List<QFilter> filters) {
        Platform.say("f7 " + field + (caption == null ? "" : " \"" + caption + "\"") + " filters " + filters);
        for (DynamicObject row : Store.find(entity, filters.toArray(new QFilter[0]))) {
            Platform.say("  lists " + row);
        }
    }

    /** Everything the view holds, for the scenario line `show`. */
    public void show() {
        Platform.say("form " + getFormId() + " " + showParameter.getStatus() + ", changed " + model.getDataChanged()
            + (showParameter.getCaption() == null ? "" : ", caption " + showParameter.getCaption()));
        DynamicObjectType type = model.getDataEntity().getDynamicObjectType();
        for (IDataEntityProperty prop : type.getProperties()) {
            Object value = model.getDataEntity().get(prop.getName());
            if (value != null && !"".equals(value)) {
                Platform.say("  " + prop.getName() + " = " + Platform.fmt(value));
            }
        }
        showStates();
    }

    protected void showStates() {
        states.forEach((key, state) -> Platform.say("  " + key + " " + Platform.fmt(state)));
        Platform.say("  page cache " + pageCache);
    }
}
