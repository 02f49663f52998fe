package it.welletor.ingsw.is25am31.customerrors;

import java.io.Serial;

/**
 * to facilitate the throw of exceptions
 * when a user wants to be ping to verify
 * his connection
 */
public class PingErrorException extends RuntimeException {
    @Serial
    private static final long serialVersionUID = -495265457434603548L;

    /**
     * The string becomes the detail message, not a Throwable cause.
     */
    public PingErrorException(String cause) {
        super(cause);
    }
}
