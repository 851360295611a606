// Stand-in for the form platform's default value of a field, as the form's metadata gives it.
package kd.bos.entity.property;

public class FieldDefValue {
    private final Object value;

    public FieldDefValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
