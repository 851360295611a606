// Stand-in for the print engine's text value.
package kd.bos.print.core.data.field;

public class TextField {
    private final String value;

    public TextField(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
