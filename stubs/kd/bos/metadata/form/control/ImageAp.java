// Stand-in for the form platform's image metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class ImageAp extends ControlAp {
    public void setImageKey(String imageKey) {
        props.put("imageKey", imageKey);
    }

    public void setRadius(String radius) {
        props.put("radius", radius);
    }
}
