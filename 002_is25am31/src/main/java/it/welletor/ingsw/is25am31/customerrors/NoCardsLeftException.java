package it.welletor.ingsw.is25am31.customerrors;

/**
 * to facilitate the throw of exceptions
 * when all cards are discarded
 */
public class NoCardsLeftException extends RuntimeException {
    /**
     * Unchecked, so callers are not forced to catch it.
     */
    public NoCardsLeftException(String message) {
        super(message);
    }
}
