// Stand-in for the form platform's vector icon.
package kd.bos.form.control;

public class Vector extends Control {
}
