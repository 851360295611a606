/*
 * Restricts a quit-type tree list to the group whose number is quitTypeGroup. The same filter is
 * added to the left tree once at initialize, and to the group-name F7 lookup of the filter panel
 * on each selection. The new, edit and delete toolbar buttons are hidden on data binding and again
 * after a bill opened from the list closes.
 */
package kd.hr.htm.formplugin.basedata;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.filter.FilterContainer;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.form.plugin.TemplateTreePlugin;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;

/**
 * 离职类型列表插件
 * 
 */
public class QuitTypeListPlugin extends TemplateTreePlugin implements BeforeFilterF7SelectListener {
    private static final String BTN_NEW = "btnnew";
    private static final String BTN_EDIT = "btnedit";
    private static final String BTN_DEL = "btndel";
    private static final String FIELD_GROUP_NAME = "group.name";
    private static final String FIELD_GROUP_NUMBER = "group.number";
    /**
     * One filter instance is shared by the tree and the F7 lookup, so both limit groups to number
     * quitTypeGroup.
     */
    private static final QFilter FIELD_GROUP_NUMBER_FILTER = new QFilter(FIELD_GROUP_NUMBER, "=", "quitTypeGroup");

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering here is what makes beforeF7Select get called for lookups opened from the
        // list's filter panel.
        FilterContainer filtercontainerap = getControl("filtercontainerap");
        filtercontainerap.addBeforeF7SelectListener(this);
    }

    @Override
    public void initialize() {
        super.initialize();
        // 左树只显示离职类型分组下的节点
        ITreeListView treeView = getTreeListView();
        if (treeView != null) {
            ITreeModel treeModel = treeView.getTreeModel();
            TreeListModel treeListModel = (TreeListModel) treeModel;
            // The cast assumes the tree model is a TreeListModel. The filter list is read,
            // extended and set back, so filters already on the tree are kept.
            List<QFilter> treeFilter = treeListModel.getTreeFilter();
            treeFilter.add(FIELD_GROUP_NUMBER_FILTER);
            treeListModel.setTreeFilter(treeFilter);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 自定义列表页界面中的新建、编辑、删除不显示
        getView().setVisible(false, BTN_NEW, BTN_EDIT, BTN_DEL);
    }

    /**
     * Repeats the hiding done in beforeBindData once a bill opened from this list closes.
     */
    @Override
    public void billClosedCallBack(BillClosedCallBackEvent e) {
        // 自定义列表页界面中的新建、编辑、删除不显示
        getView().setVisible(false, BTN_NEW, BTN_EDIT, BTN_DEL);
    }

    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent beforeFilterF7SelectEvent) {
        String fieldName = beforeFilterF7SelectEvent.getFieldName();
        if (FIELD_GROUP_NAME.equals(fieldName)) {
            beforeFilterF7SelectEvent.addCustomQFilter(FIELD_GROUP_NUMBER_FILTER);
        }
    }
}
