// Stand-in of the platform (kd.bos) for running the plugins here.
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    String getMessage();

    Object getPkValue();
}
