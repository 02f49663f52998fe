package it.welletor.ingsw.gc14.Network;

/**
 * The keepalive interval (3000 ms) must stay below the silence threshold (5000 ms). That leaves
 * 2000 ms for a keepalive to arrive late before a client is declared dead.
 */
public final class NetworkConfig {

    /** RMI registry port */
    public static final int RMI_PORT         = 1099;

    /** TCP server port */
    public static final int TCP_PORT         = 8080;

    /** Heartbeat port */
    public static final int HEARTBEAT_PORT = 8081;

    /**
     * How long the server waits without receiving a keepalive before
     * declaring a client dead.
     */
    public static final long SILENCE_THRESHOLD_MS   = 5000L;

    /**
     * How often a keepalive is sent.
     */
    public static final long KEEPALIVE_INTERVAL_MS  = 3000L;

    /** Minimum players to validate game start */
    public static final int MIN_PLAYERS = 2;

    /** Maximum players support */
    public static final int MAX_PLAYERS = 5;

    /**
     * Constants only; no instances.
     */
    private NetworkConfig() {}
}
