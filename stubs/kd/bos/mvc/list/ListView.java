// Stand-in for the form platform's list view: the rows of the bill's entity through the filter
// columns and the plug-ins' filters, selected and focused rows, the tree model, hyperlinks, and the
// list operations that open, delete or refresh bills.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.dataentity.entity.LocaleString;
import standin.Platform;
import standin.Store;

public class ListView extends FormView implements ITreeListView {
    /** The field that is the main organization of a bill. */
    private static final String MAIN_ORG = "org";
    private final TreeListModel treeModel = new TreeListModel();
    private final List<Object> selected = new ArrayList<>();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private List<QFilter> pluginFilters = new ArrayList<>();
    private Object focusRowPkId;
    private ListDataProvider dataProvider = new ListDataProvider();

    public ListView(FormShowParameter showParameter, FormView parent) {
        super(showParameter, parent);
    }

    @Override
    protected String pluginsKey() {
        return "listPlugins";
    }

    /** The filter columns of the metadata ("filters"), set up by the plug-ins, then the rows read. */
    @Override
    protected void loadData() {
        for (String field : meta.list("filters")) {
            DynamicProperty prop = (DynamicProperty) getModel().getProperty(field.split("\\.")[0]);
            filterColumns.add("basedata".equals(prop.getKind()) ? baseDataColumn(field, prop.getRefEntity()) : new FilterColumn(field));
        }
        FilterContainerInitArgs args = new FilterContainerInitArgs(filterColumns);
        fireListPlugins(p -> p.filterContainerInit(args));
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs();
        fireListPlugins(p -> p.beforeCreateListDataProvider(providerArgs));
        if (providerArgs.getListDataProvider() != null) {
            dataProvider = providerArgs.getListDataProvider();
        }
        setFilter();
    }

    /** A basedata column offers the referenced rows the stored rows use. */
    private CommonBaseDataFilterColumn baseDataColumn(String field, String refEntity) {
        CommonBaseDataFilterColumn column = new CommonBaseDataFilterColumn(field);
        String head = field.split("\\.")[0];
        Set<Long> ids = new LinkedHashSet<>();
        Store.rows(meta.entityId()).forEach(r -> ids.add(Store.toId(r.raw().get(head))));
        for (Long id : ids) {
            DynamicObject row = Store.row(refEntity, id);
            if (row != null) {
                ComboItem item = new ComboItem();
                item.setValue(String.valueOf(id));
                item.setCaption(new LocaleString(row.getString("name")));
                column.getComboItems().add(item);
            }
        }
        return column;
    }

    private void fireListPlugins(java.util.function.Consumer<AbstractListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    /** setFilter: the plug-ins add their filters to those of the columns. */
    private void setFilter() {
        SetFilterEvent event = new SetFilterEvent(columnFilter(MAIN_ORG + ".name"));
        fireListPlugins(p -> p.setFilter(event));
        pluginFilters = event.getQFilters();
    }

    /** The filter a column's values give, or null when it has none. */
    private QFilter columnFilter(String field) {
        for (FilterColumn column : filterColumns) {
            List<Object> values = column.getDefaultValues();
            if (!column.getFieldName().equals(field) || values == null || values.isEmpty()) {
                continue;
            }
            String head = field.split("\\.")[0];
            DynamicProperty prop = (DynamicProperty) getModel().getProperty(head);
            if ("basedata".equals(prop.getKind())) {
                List<Long> ids = new ArrayList<>();
                values.forEach(v -> ids.add(Store.toId(v)));
                return new QFilter(head, "in", ids);
            }
            if (prop.getKind().startsWith("date")) {
                java.util.Date to = Store.parseDate(String.valueOf(values.get(values.size() - 1)));
                return new QFilter(head, ">=", Store.parseDate(String.valueOf(values.get(0))))
                    .and(head, "<", new java.util.Date(to.getTime() + 24L * 3600L * 1000L));
            }
            return new QFilter(head, "in", new ArrayList<>(values));
        }
        return null;
    }

    /** The rows the list shows, read through its data provider. */
    public List<DynamicObject> rows() {
        List<QFilter> filters = new ArrayList<>(pluginFilters);
        filters.addAll(((ListShowParameter) getFormShowParameter()).getListFilterParameter().getQFilters());
        filterColumns.forEach(c -> filters.add(columnFilter(c.getFieldName())));
        dataProvider.setSource(getModel().getDataEntityType(), () -> Store.find(meta.entityId(), filters.toArray(new QFilter[0])));
        // Every matching row is read as one page from index 0 in this stub, whereas the platform's
        // list reads its rows a page at a time.
        return dataProvider.getData(0, Integer.MAX_VALUE);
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

    /** Selects rows; the last one selected has the focus. */
    public void select(List<Object> pks) {
        selected.clear();
        selected.addAll(pks);
        focusRowPkId = pks.isEmpty() ? null : pks.get(pks.size() - 1);
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        selected.forEach(pk -> rows.add(new ListSelectedRow(pk)));
        return rows;
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    /** Reads the rows again through setFilter. */
    @Override
    public void refresh() {
        setFilter();
        say("list refreshed, " + rows().size() + " rows");
    }

    /** `set <column> <value>` on a list: the values of a filter column; the rows are read again. */
    public void setFilterValue(String field, Object value) {
        for (FilterColumn column : filterColumns) {
            if (column.getFieldName().equals(field)) {
                List<Object> values = new ArrayList<>();
                if (value instanceof Object[]) {
                    values.addAll(java.util.Arrays.asList((Object[]) value));
                } else if (value instanceof Collection) {
                    values.addAll((Collection<?>) value);
                } else if (value != null) {
                    values.add(value);
                }
                column.setDefaultValues(values);
                refresh();
                return;
            }
        }
        throw new IllegalArgumentException("no filter column " + field + " on " + getFormId());
    }

    /** A hyperlink clicked on a row: the plug-ins may take it; else the bill opens. */
    public void link(String field, Object pk) {
        focusRowPkId = pk;
        HyperLinkClickArgs args = new HyperLinkClickArgs(field);
        fireListPlugins(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            showBill(OperationStatus.VIEW, pk);
        }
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
                // Each selected row is removed straight from the store here, without the
                // validators and plug-ins that the platform's delete operation runs first.
                for (Object pk : selected) {
                    if (Store.delete(meta.entityId(), pk)) {
                        say("deleted " + meta.entityId() + " " + pk);
                        result.getSuccessPkIds().add(pk);
                    }
                }
                selected.clear();
                return result;
            case "refresh":
                refresh();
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
        BeforeShowBillFormEvent event = new BeforeShowBillFormEvent(this, parameter);
        fireListPlugins(p -> p.beforeShowBill(event));
        showForm(parameter);
    }

    @Override
    protected void childClosed(FormView child, Object data) {
        super.childClosed(child, data);
        if (child.getFormShowParameter().getCloseCallBack() == null) {
            fireListPlugins(p -> p.billClosedCallBack(new BillClosedCallBackEvent(this, data)));
        }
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
        say("list " + getFormId() + " of " + meta.entityId() + ", selected " + selected);
        for (FilterColumn column : filterColumns) {
            if (!column.getDefaultValues().isEmpty()) {
                StringBuilder options = new StringBuilder();
                if (column instanceof CommonBaseDataFilterColumn) {
                    ((CommonBaseDataFilterColumn) column).getComboItems().forEach(i -> options.append(
                        options.length() == 0 ? ", options " : " ").append(i.getValue()).append(":").append(i.getCaption()));
                }
                say("  filter " + column.getFieldName() + " = " + Platform.fmt(column.getDefaultValues()) + options);
            }
        }
        String tree = meta.json.getString("tree");
        if (tree != null) {
            DynamicProperty prop = (DynamicProperty) getModel().getProperty(tree);
            say("  tree filter " + treeModel.getTreeFilter());
            for (DynamicObject node : Store.find(prop.getRefEntity(), treeModel.getTreeFilter().toArray(new QFilter[0]))) {
                say("  node " + node);
            }
        }
        List<String> columns = meta.list("columns");
        for (DynamicObject row : rows()) {
            StringBuilder cells = new StringBuilder();
            for (String column : columns) {
                PackageDataEvent event = new PackageDataEvent(new AbstractColumnDesc(column), row, row.get(column));
                fireListPlugins(p -> p.packageData(event));
                cells.append(cells.length() == 0 ? " " : ", ").append(column).append("=").append(Platform.fmt(event.getFormatValue()));
            }
            say("  row " + row + cells);
        }
        showStates();
    }
}
