// Stand-in for the form platform's list plug-in base.
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.BillClosedCallBackEvent;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
    public void billClosedCallBack(BillClosedCallBackEvent e) {
    }
}
