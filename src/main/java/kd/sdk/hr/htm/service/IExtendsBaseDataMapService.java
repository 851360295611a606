package kd.sdk.hr.htm.service;

/**
 * 离职档案页的扩展字段
 */
public interface IExtendsBaseDataMapService {

    /**
     * 扩展的离职档案字段
     *
     * @return 逗号分隔的字段标识，没有时为空
     */
    String getExtPropStr();
}
