// Stand-in for the form platform's padding metadata of a style.
package kd.bos.metadata.form;

public class Padding extends Sides {
}
