package it.welletor.ingsw.gc14.Network.TCP.Server;

import it.welletor.ingsw.gc14.LimitedMap;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Network.NetworkEvent;
import it.welletor.ingsw.gc14.Network.NetworkEvents.DisconnectedPlayer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Handler for a single connected client over TCP.
 * Runs in its own thread and forwards deserialized NetworkEvents to the shared action queue.
 */
public class ClientHandler implements Runnable {

    /** Username of the connected player. */
    private final String username;

    /** True while the client is considered connected. */
    private volatile boolean running;

    /** TCP socket for this client. */
    private final Socket clientSocket;

    /** Input stream used to receive NetworkEvents from the client. */
    private final ObjectInputStream in;

    /** Output stream used to send NetworkEvents to the client. */
    private final ObjectOutputStream out;

    /** Shared list of active ClientHandlers. */
    private final List<ClientHandler> clientHandlers;

    /** Shared reference to the PlayerList for disconnection tracking. */
    private final LimitedMap<String, Boolean> playerList;

    /** Shared action queue used to enqueue incoming NetworkEvents for processing. */
    private final BlockingQueue<NetworkEvent> actionQueue;


    public String getUsername() {
        return username;
    }

    public ClientHandler(String username, Socket clientSocket, ObjectOutputStream out, ObjectInputStream in, List<ClientHandler> clientHandlers, LimitedMap<String, Boolean> playerList, BlockingQueue<NetworkEvent> actionQueue) {
        this.username = username;
        this.clientSocket = clientSocket;
        this.in = in;
        this.out = out;
        this.clientHandlers = clientHandlers;
        this.actionQueue = actionQueue;
        this.playerList = playerList;
    }

    /**
     * Main loop of the handler.
     * Reads NetworkEvents from the client input stream and puts them into the shared action queue.
     */
    @Override
    public void run() {
        running = true;
        try {

            while (running) {
                // Blocking read of the next event from the client
                NetworkEvent event = (NetworkEvent) in.readObject();
                // Forward the event to the Game's central action queue
                if (!actionQueue.offer(event))
                    System.out.println("Error inserting action into queue");

            }
        } catch (IOException e) {

        } catch (ClassNotFoundException e) {
            System.err.println("Class not found: " + username);
        } finally {
            if (running) disconnect();
        }
    }

    /**
     * Sends a NetworkEvent to the connected client
     * @param event the NetworkEvent to be sent
     */
    public synchronized void notifyEvent(NetworkEvent event) {
        try {
            out.reset();
            out.writeObject(event);
        } catch (IOException e) {
            e.printStackTrace();
            disconnect();
        }
    }

    /**
     * Sends the full MiniModel snapshot to the connected client.
     * Used after reconnection to resynchronize the player.
     * @param model MiniModel snapshot to send
     */
    public synchronized void notifyMiniModel(MiniModel model) {
        try {
            out.reset();
            out.writeObject(model);
        } catch (IOException e) {
            e.printStackTrace();
            disconnect();
        }
    }

    public synchronized void disconnect() {
        if (!running)
            return;

        running = false;
        clientHandlers.remove(this);
        playerList.put(username, false);
        actionQueue.add(new DisconnectedPlayer(username));
        System.err.println("(TCP) Disconnected player: " + username);
        try {
            clientSocket.close();
        } catch (IOException ignored) {}
    }
}
