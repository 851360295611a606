// Stand-in for the form platform's control style metadata.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Style {
    private final Map<String, Object> props = new LinkedHashMap<>();

    public void setPadding(Padding padding) {
        props.put("padding", padding.toMap());
    }

    public void setBorder(Border border) {
        props.put("border", border.toMap());
    }

    public void setMargin(Margin margin) {
        props.put("margin", margin.toMap());
    }

    Map<String, Object> toMap() {
        return props;
    }
}
