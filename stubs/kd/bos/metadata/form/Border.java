// Stand-in for the form platform's border metadata of a style.
package kd.bos.metadata.form;

public class Border extends Sides {
}
