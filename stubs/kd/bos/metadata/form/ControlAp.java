// Stand-in for the form platform's control metadata: its settings, handed to the view as a map.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class ControlAp {
    protected final Map<String, Object> props = new LinkedHashMap<>();

    public String getKey() {
        return (String) props.get("key");
    }

    public void setKey(String key) {
        props.put("key", key);
    }

    public void setStyle(Style style) {
        props.put("style", style.toMap());
    }

    public void setForeColor(String color) {
        props.put("foreColor", color);
    }

    public void setFontSize(int size) {
        props.put("fontSize", size);
    }

    public void setBackColor(String color) {
        props.put("backColor", color);
    }

    public void setWidth(kd.bos.dataentity.entity.LocaleString width) {
        props.put("width", width.getLocaleValue());
    }

    public void setHeight(kd.bos.dataentity.entity.LocaleString height) {
        props.put("height", height.getLocaleValue());
    }

    public void setAlignSelf(String alignSelf) {
        props.put("alignSelf", alignSelf);
    }

    public void setClickable(boolean clickable) {
        props.put("clickable", clickable);
    }

    public void setGrow(int grow) {
        props.put("grow", grow);
    }

    public void setShrink(int shrink) {
        props.put("shrink", shrink);
    }

    /** The control's settings, for IFormView.updateControlMetadata. */
    public Map<String, Object> createControl() {
        return new LinkedHashMap<>(props);
    }
}
