// Stand-in for the print engine's data source: the record printed and the template's fields.
package kd.bos.print.core.data.datasource;

import java.util.List;

public class CustomDataSource {
    private final Object pkId;
    private final List<String> queryField;

    public CustomDataSource(Object pkId, List<String> queryField) {
        this.pkId = pkId;
        this.queryField = queryField;
    }

    public Object getPkId() {
        return pkId;
    }

    public List<String> getQueryField() {
        return queryField;
    }
}
