// Stand-in for the form platform's multi-basedata field editor.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
