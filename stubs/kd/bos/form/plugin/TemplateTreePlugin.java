// Stand-in for the form platform's tree list plug-in base.
package kd.bos.form.plugin;

import kd.bos.list.ITreeListView;
import kd.bos.list.plugin.AbstractListPlugin;

public class TemplateTreePlugin extends AbstractListPlugin {
    public ITreeListView getTreeListView() {
        return getView() instanceof ITreeListView ? (ITreeListView) getView() : null;
    }
}
