// Stand-in for the HR platform's Excel export: writes a real .xls file (Apache POI) into the
// folder of the system property standin.exportDir (the temp folder by default) and returns its path.
package kd.hr.hbp.business.servicehelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public final class HRExportDataHelper {
    static {
        // POI logs through log4j-api: its plain logger is enough here
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private HRExportDataHelper() {
    }

    public static String getExportExcelUrl(String fileName, List<Map<String, Object>> rows, List<HRExportHeadObject> heads)
        throws IOException {
        File dir = new File(System.getProperty("standin.exportDir", System.getProperty("java.io.tmpdir")));
        File file = File.createTempFile((fileName == null ? "export" : fileName) + "_", ".xls", dir);
        try (HSSFWorkbook book = new HSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Sheet sheet = book.createSheet();
            Row head = sheet.createRow(0);
            for (int c = 0; c < heads.size(); c++) {
                head.createCell(c).setCellValue(heads.get(c).getColumnAlias());
            }
            for (int r = 0; r < rows.size(); r++) {
                Row row = sheet.createRow(r + 1);
                for (int c = 0; c < heads.size(); c++) {
                    Object value = rows.get(r).get(heads.get(c).getColumnId());
                    row.createCell(c).setCellValue(value == null ? "" : String.valueOf(value));
                }
            }
            book.write(out);
        }
        return file.getPath();
    }
}
