// Stand-in of the platform (kd.bos) for running the plugins here: a business error whose message the client shows.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }
}
