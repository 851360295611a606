// Stand-in for the form platform's list control on a form: it shows the rows of a list form (the form
// metadata's "billLists": control key -> list form) through its filter and data provider; rows are
// selected and their hyperlinks clicked from the scenario.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeBindDataEvent;
import kd.bos.form.events.BeforeBindDataListener;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListDataProvider;
import standin.Meta;
import standin.Platform;
import standin.Store;

public class BillList extends Control {
    private FilterParameter filterParameter = new FilterParameter();
    private final List<Object> selected = new ArrayList<>();
    private final List<BeforeBindDataListener> bindListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> linkListeners = new ArrayList<>();
    private final List<CreateListDataProviderListener> providerListeners = new ArrayList<>();

    /** The list form this control shows. */
    public String getEntityId() {
        return ((FormView) getView()).getMeta().map("billLists").get(getKey());
    }

    public void addBeforeBindDataListener(BeforeBindDataListener listener) {
        bindListeners.add(listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        linkListeners.add(listener);
    }

    public void addCreateListDataProviderListener(CreateListDataProviderListener listener) {
        providerListeners.add(listener);
    }

    public void setQueryFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }

    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        selected.forEach(pk -> rows.add(new ListSelectedRow(pk)));
        return rows;
    }

    /** The row selected last. */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selected.isEmpty() ? null : new ListSelectedRow(selected.get(selected.size() - 1));
    }

    public void select(List<Object> pks) {
        selected.clear();
        selected.addAll(pks);
    }

    /** A hyperlink clicked on a row. */
    public void link(String fieldName, Object pk) {
        select(java.util.Collections.singletonList(pk));
        HyperLinkClickEvent event = new HyperLinkClickEvent(this, fieldName);
        new ArrayList<>(linkListeners).forEach(listener -> listener.hyperLinkClick(event));
    }

    /** Binds the rows: its listeners are told, a data provider may be given, and the rows are read and shown. */
    public void bindData() {
        BeforeBindDataEvent event = new BeforeBindDataEvent(this);
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs();
        new ArrayList<>(bindListeners).forEach(listener -> listener.beforeBindData(event));
        new ArrayList<>(providerListeners).forEach(listener -> listener.createListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        Meta list = Meta.of(getEntityId());
        DynamicObjectType entityType = Meta.typeOf(list.entityId());
        provider.setSource(entityType, () -> Store.find(list.entityId(), filterParameter.getFilter()));
        // This stub asks the provider for every row in one call, from 0 up to Integer.MAX_VALUE,
        // while the platform's list asks its provider for one page of rows at a time.
        DynamicObjectCollection rows = provider.getData(0, Integer.MAX_VALUE);
        List<String> columns = new ArrayList<>(list.list("columns"));
        for (IDataEntityProperty prop : rows.getDynamicObjectType().getProperties()) {
            if (entityType.getProperty(prop.getName()) == null && !columns.contains(prop.getName())) {
                columns.add(prop.getName());
            }
        }
        for (DynamicObject row : rows) {
            StringBuilder cells = new StringBuilder();
            columns.forEach(c -> cells.append(cells.length() == 0 ? " " : ", ").append(c).append("=").append(Platform.fmt(row.get(c))));
            Platform.say(getKey() + " row " + row + cells);
        }
    }
}
