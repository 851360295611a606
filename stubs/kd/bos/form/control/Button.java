// Stand-in for the form platform's button.
package kd.bos.form.control;

public class Button extends Control {
}
