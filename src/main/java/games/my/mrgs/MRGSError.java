package games.my.mrgs;

/**
 * An error code with its text.
 */
public class MRGSError {

    private final int code;
    private final String message;

    public MRGSError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "MRGSError{code=" + code + ", message=" + message + "}";
    }
}
