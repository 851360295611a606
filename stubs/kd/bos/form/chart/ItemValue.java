// Stand-in for the form platform's chart item.
package kd.bos.form.chart;

public class ItemValue {
    private final String name;
    private final Object value;
    private final String color;

    public ItemValue(String name, Object value, String color) {
        this.name = name;
        this.value = value;
        this.color = color;
    }

    @Override
    public String toString() {
        return name + "=" + value + " " + color;
    }
}
