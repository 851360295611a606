// Stand-in for the form platform's property API.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
