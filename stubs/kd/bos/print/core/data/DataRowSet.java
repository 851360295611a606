// Stand-in for the print engine's row of values.
package kd.bos.print.core.data;

import java.util.LinkedHashMap;

public class DataRowSet extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;
}
