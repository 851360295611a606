// Stand-in for the form platform's pie chart: its name and series are kept as control states.
package kd.bos.form.chart;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class PieChart extends Control {
    public PieSeries createPieSeries(String name) {
        return new PieSeries(this, name);
    }

    public void setName(LocaleString name) {
        state("name", name.getLocaleValue());
    }

    public void setTitlePropValue(String key, Object value) {
        state("title." + key, value);
    }

    void setSeries(Object series) {
        state("series", series);
    }
}
