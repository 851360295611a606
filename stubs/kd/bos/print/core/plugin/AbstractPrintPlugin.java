// Stand-in for the print engine's plug-in base.
package kd.bos.print.core.plugin;

import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;

public abstract class AbstractPrintPlugin {
    public void beforeLoadData(BeforeLoadDataEvent evt) {
    }

    public void loadCustomData(CustomDataLoadEvent evt) {
    }
}
