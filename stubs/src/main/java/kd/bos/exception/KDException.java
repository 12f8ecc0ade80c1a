package kd.bos.exception;

/**
 * Stand-in for the platform's unchecked exception: its message is the error code's message with
 * the arguments filled in.
 */
public class KDException extends RuntimeException {

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(args.length == 0 ? errorCode.getMessage() : String.format(errorCode.getMessage(), args), cause);
    }
}
