/*
 * Holds the business action message id used when a quit is withdrawn.
 */
package kd.hr.htm.common.constants;

/**
 * 业务动作消息
 */
public final class ActionMessageConstants {
    /** 离职撤回 */
    public static final String ACTION_ID_QUIT_ROLLBACK = "htm_quit_rollback";

    private ActionMessageConstants() {
    }
}
