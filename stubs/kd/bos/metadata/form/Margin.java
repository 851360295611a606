// Stand-in for the form platform's margin metadata of a style.
package kd.bos.metadata.form;

public class Margin extends Sides {
}
