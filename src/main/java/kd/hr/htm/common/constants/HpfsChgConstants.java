/*
 * Holds the hpfs change action ids for confirmation to regular employment, one for each template
 * generation.
 */
package kd.hr.htm.common.constants;

/**
 * 人员变动（hpfs）相关常量
 */
public final class HpfsChgConstants {
    /** 转正变动操作 id（老模板） */
    public static final Long CHANGE_ACTION_ID_FORMAL = 1010L;
    /** 转正变动操作 id（新模板） */
    public static final Long CHANGE_ACTION_ID_FORMAL_NEW = 1011L;

    private HpfsChgConstants() {
    }
}
