/*
 * Wraps named parameters. getParameters casts the stored value to the requested type, returning
 * null for an absent key and throwing ClassCastException for a wrong type.
 */
package it.welletor.ingsw.is25am31.model.cards;

import java.util.Map;

public class Context {
    Map<String, Object> parameters;

    public Context(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public <T> T getParameters(String key,Class<T> type) {
        return type.cast(parameters.get(key));
    }

}
