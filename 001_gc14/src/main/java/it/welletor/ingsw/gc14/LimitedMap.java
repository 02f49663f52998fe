package it.welletor.ingsw.gc14;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe map with a size limit. Each put that adds a new key and thereby brings the map to
 * its limit runs the action; a put that only changes the value of a known key does not.
 */
public class LimitedMap<K, V> extends ConcurrentHashMap<K, V> {
    private volatile int limit;
    private volatile Runnable action;

    public LimitedMap(int limit, Runnable action) {
        this.limit = limit;
        this.action = action;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setAction(Runnable action) {
        this.action = action;
    }

    @Override
    public synchronized V put(K key, V value) {
        V previous = super.put(key, value);
        if (previous == null && size() == limit) action.run();
        return previous;
    }
}
