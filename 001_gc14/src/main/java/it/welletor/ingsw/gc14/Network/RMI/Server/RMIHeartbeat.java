/*
 * Watches one RMI player's liveness on the server. receivePing stamps each ping, and a watchdog
 * task checks every second whether the silence has passed SILENCE_THRESHOLD_MS; past it, it calls
 * disconnect. That method runs once, marking the player offline in the shared player list,
 * dropping its callback and queuing a DisconnectedPlayer event.
 */
package it.welletor.ingsw.gc14.Network.RMI.Server;

import it.welletor.ingsw.gc14.LimitedMap;
import it.welletor.ingsw.gc14.Network.NetworkConfig;
import it.welletor.ingsw.gc14.Network.NetworkEvent;
import it.welletor.ingsw.gc14.Network.NetworkEvents.DisconnectedPlayer;
import it.welletor.ingsw.gc14.Network.RMI.Common.IClientCallback;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RMIHeartbeat {

    private String username;
    private final LimitedMap<String, Boolean> playerList;
    private final Map<String, IClientCallback> clients;
    private final BlockingQueue<NetworkEvent> actionQueue;

    /**
     * Stamped at construction, so a new player gets a full threshold before its first ping must
     * arrive.
     */
    private volatile long lastPingTime = System.currentTimeMillis();
    private volatile boolean running = true;

    private final ScheduledExecutorService watchdog =
            Executors.newSingleThreadScheduledExecutor(r -> {
                // The factory runs only when start schedules the task, after the constructor has
                // set username, so the thread name carries it.
                Thread t = new Thread(r, "rmi-watchdog-" + username);
                t.setDaemon(true);
                return t;
            });

    public RMIHeartbeat(
            String username,
            LimitedMap<String, Boolean> playerList,
            Map<String, IClientCallback> clients,
            BlockingQueue<NetworkEvent> actionQueue
    ) {
        this.username    = username;
        this.playerList  = playerList;
        this.clients     = clients;
        this.actionQueue = actionQueue;
    }

    public void start() {
        watchdog.scheduleAtFixedRate(() -> {
            if (System.currentTimeMillis() - lastPingTime > NetworkConfig.SILENCE_THRESHOLD_MS) {
                System.out.println("RMI heartbeat timeout: " + username);
                disconnect();
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    public void receivePing() {
        lastPingTime = System.currentTimeMillis();
    }

    public synchronized void disconnect() {
        if (!running) return;
        running = false;

        watchdog.shutdownNow();

        // A false entry is what lets RMIServer accept this player back through
        // reconnectKnownPlayer.
        playerList.put(username, false);
        clients.remove(username);
        actionQueue.add(new DisconnectedPlayer(username));

        System.err.println("(RMI) Disconnected player: " + username);
    }
}
