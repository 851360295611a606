// Stand-in for the print engine's event before a template's data is loaded.
package kd.bos.print.core.plugin.event;

import kd.bos.print.core.data.datasource.CustomDataSource;

public class BeforeLoadDataEvent {
    private final CustomDataSource dataSource;

    public BeforeLoadDataEvent(CustomDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public CustomDataSource getDataSource() {
        return dataSource;
    }
}
