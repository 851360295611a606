// Stand-in part: the four sides of a style setting (border, margin, padding).
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

class Sides {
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
