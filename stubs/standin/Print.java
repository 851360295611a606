// Stand-in for the print engine: a template (meta/<templateId>.json: "fields", "plugins") is filled
// for one record by its print plug-ins; the rows they filled are recorded.
package standin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;

public final class Print {
    private Print() {
    }

    public static List<DataRowSet> print(String templateId, Object pk) {
        Meta template = Meta.of(templateId);
        if (template == null) {
            throw new IllegalArgumentException("no print template " + templateId);
        }
        CustomDataSource source = new CustomDataSource(pk, template.list("fields"));
        CustomDataLoadEvent event = new CustomDataLoadEvent(source);
        for (String className : template.list("plugins")) {
            AbstractPrintPlugin plugin;
            try {
                plugin = (AbstractPrintPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("print plug-in not found: " + className, e);
            }
            plugin.beforeLoadData(new BeforeLoadDataEvent(source));
            plugin.loadCustomData(event);
        }
        List<DataRowSet> rows = new ArrayList<>(event.getCustomDataRows());
        Platform.say("printed " + templateId + " " + pk + ": " + Platform.fmt(rows));
        return rows;
    }
}
