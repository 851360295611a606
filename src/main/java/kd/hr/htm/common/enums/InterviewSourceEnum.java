/*
 * Names the source code "quit", recorded on interview questionnaires that quits raise.
 */
package kd.hr.htm.common.enums;

/**
 * 访谈问卷来源：离职访谈
 */
public enum InterviewSourceEnum {
    QUIT("quit");

    private final String source;

    InterviewSourceEnum(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
