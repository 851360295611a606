// Stand-in for the form platform's tree model of a tree list.
package kd.bos.entity.datamodel;

public interface ITreeModel {
}
