// Stand-in for the form platform's margin metadata of a style.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Margin {
    private final Map<String, Object> sides = new LinkedHashMap<>();

    public void setLeft(String value) {
        sides.put("left", value);
    }

    public void setRight(String value) {
        sides.put("right", value);
    }

    public void setTop(String value) {
        sides.put("top", value);
    }

    public void setBottom(String value) {
        sides.put("bottom", value);
    }

    Map<String, Object> toMap() {
        return sides;
    }
}
