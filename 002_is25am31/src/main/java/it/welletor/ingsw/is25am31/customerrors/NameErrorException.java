package it.welletor.ingsw.is25am31.customerrors;

/**
 * to facilitate the throw of exceptions
 * in case of wrong names chosen by players
 */
public class NameErrorException extends Exception {
    /**
     * A checked exception, so callers must declare or handle it.
     */
    public NameErrorException(String s) {
        super(s);
    }
}
