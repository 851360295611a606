// Stand-in for the form platform's rich text editor: the text typed in it is its "text" state.
package kd.bos.form.control;

public class RichTextEditor extends Control {
    public String getText() {
        Object text = stateOf("text");
        return text == null ? null : String.valueOf(text);
    }

    public void setText(String text) {
        state("text", text);
    }
}
