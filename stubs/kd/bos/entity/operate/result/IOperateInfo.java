// Stand-in for the form platform's message of an operation about one row.
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    Object getPkValue();

    String getMessage();

    String getErrorLevel();
}
