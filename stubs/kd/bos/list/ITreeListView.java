// Stand-in for the form platform's tree list view.
package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;

public interface ITreeListView extends IListView {
    ITreeModel getTreeModel();
}
