/*
 * Serves one client's heartbeat socket on its own thread: each PING byte is answered with PONG and
 * stamps lastReceivedTime. A watchdog checks once a second whether the silence has passed
 * NetworkConfig.SILENCE_THRESHOLD_MS. End of stream, an I/O error or the watchdog each lead to
 * disconnect, which also disconnects the paired ClientHandler.
 */
package it.welletor.ingsw.gc14.Network.TCP.Server;

import it.welletor.ingsw.gc14.Network.NetworkConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HeartbeatHandler implements Runnable {

    private final String username;
    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;

    private static final int PING = 1;
    private static final int PONG = 2;

    private final ClientHandler mainHandler;

    /**
     * Set at construction, so the watchdog measures silence from then until the first PING.
     */
    private volatile long lastReceivedTime = System.currentTimeMillis();
    private volatile boolean running = true;

    private final ScheduledExecutorService watchdog =
            Executors.newSingleThreadScheduledExecutor();

    public HeartbeatHandler(String username, Socket socket, ClientHandler mainHandler)
            throws IOException {
        this.username = username;
        this.socket = socket;
        this.mainHandler = mainHandler;
        this.in = socket.getInputStream();
        this.out = socket.getOutputStream();
    }

    @Override
    public void run() {

        startWatchdog();

        try {
            while (running) {
                int b = in.read();

                if (b == -1) {
                    disconnect();
                    return;
                }

                // Bytes other than PING are skipped and do not refresh the timestamp.
                if (b == PING) {
                    lastReceivedTime = System.currentTimeMillis();
                    out.write(PONG);
                    out.flush();
                }
            }
        } catch (IOException e) {
            disconnect();
        }
    }

    private void startWatchdog() {
        watchdog.scheduleAtFixedRate(() -> {
            long now = System.currentTimeMillis();
            long delta = now - lastReceivedTime;

            if (delta > NetworkConfig.SILENCE_THRESHOLD_MS) {
                System.out.println("Heartbeat timeout: " + username);
                disconnect();
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Can be reached from both the reader and the watchdog; ClientHandler.disconnect returns early
     * once it has run. Closing the socket unblocks the read in run.
     */
    private synchronized void disconnect() {
        running = false;
        watchdog.shutdownNow();
        mainHandler.disconnect();
        try { socket.close(); } catch (IOException ignored) {}
    }
}
