// Stand-in for the form platform's pie chart series.
package kd.bos.form.chart;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class PieSeries {
    private final PieChart chart;
    private final Map<String, Object> props = new LinkedHashMap<>();

    PieSeries(PieChart chart, String name) {
        this.chart = chart;
        props.put("name", name);
    }

    public void setData(ItemValue[] items) {
        setPropValue("data", Arrays.toString(items));
    }

    public void setRadius(String inner, String outer) {
        setPropValue("radius", inner + " " + outer);
    }

    public void setPropValue(String key, Object value) {
        props.put(key, value instanceof int[] ? Arrays.toString((int[]) value) : value);
        chart.setSeries(new LinkedHashMap<>(props));
    }
}
