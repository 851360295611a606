// Stand-in for the form platform's base exception.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDException(String message) {
        super(message);
    }

    /**
     * The error code and the args are dropped, so the message is the code's text left unformatted.
     * The platform's exception keeps the code and fills the args into its message.
     */
    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage(), cause);
    }
}
