// Stand-in for the HR platform's export column: its id in the rows and its caption.
package kd.hr.hbp.business.servicehelper;

public class HRExportHeadObject {
    private String columnId;
    private String columnAlias;

    public HRExportHeadObject() {
    }

    public HRExportHeadObject(String columnId, String columnAlias) {
        this.columnId = columnId;
        this.columnAlias = columnAlias;
    }

    public String getColumnId() {
        return columnId;
    }

    public String getColumnAlias() {
        return columnAlias;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public void setColumnAlias(String columnAlias) {
        this.columnAlias = columnAlias;
    }
}
