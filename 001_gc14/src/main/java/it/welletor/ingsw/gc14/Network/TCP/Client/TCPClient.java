/*
 * Connects a client to the game server over two TCP sockets: an object stream that carries game
 * events and board snapshots, and a byte stream used only for liveness checks. connect registers
 * the user with an AddPlayer exchange. It then starts a reader thread, which applies incoming
 * events to the controller's MiniModel, and a heartbeat thread, which pings every 3 s and waits
 * for pongs. The game actions send their events through doEvent on the shared output stream. Each
 * failure path ends in disconnect, whose running flag makes the teardown and the crash message
 * happen at most once per connection.
 */
package it.welletor.ingsw.gc14.Network.TCP.Client;

import it.welletor.ingsw.gc14.Controller.ClientController;
import it.welletor.ingsw.gc14.ErrorType;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Network.IClient;
import it.welletor.ingsw.gc14.Network.NetworkEvent;
import it.welletor.ingsw.gc14.Network.NetworkEvents.AddPlayer;
import it.welletor.ingsw.gc14.Network.NetworkEvents.DrawLowerBuildingCard;
import it.welletor.ingsw.gc14.Network.NetworkEvents.DrawLowerTribeCard;
import it.welletor.ingsw.gc14.Network.NetworkEvents.DrawUpperBuildingCard;
import it.welletor.ingsw.gc14.Network.NetworkEvents.DrawUpperTribeCard;
import it.welletor.ingsw.gc14.Network.NetworkEvents.SkipTurn;
import it.welletor.ingsw.gc14.Network.NetworkEvents.SlotChoice;
import it.welletor.ingsw.gc14.Network.NetworkEvents.TotemChoice;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TCPClient implements IClient {

    /**
     * Byte values of the heartbeat protocol; HeartbeatHandler on the server uses the same 1 and 2,
     * so the two must change together.
     */
    private static final int PING = 1;
    private static final int PONG = 2;

    private Socket communicationSocket;
    private ObjectInputStream socketReceive;
    private ObjectOutputStream socketSend;

    private final ClientController controller;

    private final String hostname;
    /**
     * Volatile because heartbeatLoop polls it on its own thread while connect and disconnect set
     * it from other threads.
     */
    private volatile boolean running;
    private final int mainPort;
    private final int heartbeatPort;

    private Socket heartbeatSocket;
    private OutputStream heartbeatOut;
    private InputStream heartbeatIn;

    public TCPClient(ClientController controller, String hostname, int mainPort, int heartbeatPort) {
        this.controller = controller;
        this.hostname = hostname;
        this.mainPort = mainPort;
        this.heartbeatPort = heartbeatPort;
    }

    @Override
    public ErrorType connect(String user, int proposedNPlayers) {
        try {
            // The output stream is built before the input stream, because the ObjectInputStream
            // constructor blocks until the server's stream header arrives. The server builds its
            // streams in the same order, so neither side waits on the other.
            communicationSocket = new Socket(hostname, mainPort);
            socketSend = new ObjectOutputStream(communicationSocket.getOutputStream());
            socketReceive = new ObjectInputStream(communicationSocket.getInputStream());

            NetworkEvent event = new AddPlayer(user, proposedNPlayers);
            socketSend.writeObject(event);

            try {
                // The server answers with the same AddPlayer, marked as an error on refusal; any
                // other reply, or a non-error one, counts as accepted. Exactly one object is read
                // here, so a later reconnect snapshot is left for the reader thread.
                if (socketReceive.readObject() instanceof AddPlayer x && x.isError()) {
                    communicationSocket.close();
                    return x.getErrorType();
                }
            } catch (ClassNotFoundException e) {
                communicationSocket.close();
                return ErrorType.GENERIC_ERROR;
            }

            // running is set before the threads start, so the heartbeat loop does not exit at
            // once.
            running = true;
            new Thread(this::receiveMessage, "tcp-reader").start();

            // The username sent on this socket lets the server pair it with the game connection;
            // the server registers that connection before sending the AddPlayer reply, so the
            // pairing entry already exists at this point.
            heartbeatSocket = new Socket(hostname, heartbeatPort); // USA la porta heartbeat
            heartbeatOut = heartbeatSocket.getOutputStream();
            heartbeatIn = heartbeatSocket.getInputStream();
            // send the username to the server on the heartbeat socket
            new ObjectOutputStream(heartbeatSocket.getOutputStream()).writeObject(user);
            heartbeatOut.flush();
            new Thread(this::heartbeatLoop, "heartbeat").start();

            // null means success; callers get an ErrorType only on failure.
            return null;

        } catch (IOException e) {
            e.printStackTrace();
            // A failed connect leaves no connection open, and the reader ends with no crash message.
            running = false;
            if (communicationSocket != null) try { communicationSocket.close(); } catch (IOException ignored) {}
            if (heartbeatSocket != null) try { heartbeatSocket.close(); } catch (IOException ignored) {}
            return ErrorType.SERVER_UNREACHABLE;
        }
    }

    /**
     * A scheduled task writes PING at once and then every 3 s, while this thread reads replies
     * with a 5 s timeout. Anything but PONG counts as a server crash: another byte, -1 at end of
     * stream, a timeout or an I/O error.
     */
    private void heartbeatLoop() {

        ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor();

        sender.scheduleAtFixedRate(() -> {
            try {
                // Locked on heartbeatOut, which notifyDisconnection also uses, so their bytes do
                // not interleave.
                synchronized (heartbeatOut) {
                    heartbeatOut.write(PING);
                    heartbeatOut.flush();
                }
            } catch (IOException e) {
                sender.shutdownNow();
                serverCrashed();
            }
        }, 0, 3, TimeUnit.SECONDS);

        try {
            heartbeatSocket.setSoTimeout(5000);

            while (running) {

                int b = heartbeatIn.read();

                if (b == PONG) {
                    continue;
                }

                serverCrashed();
                break;
            }

        } catch (SocketTimeoutException e) {
            System.out.println("Server heartbeat timeout");
            serverCrashed();

        } catch (IOException e) {
            serverCrashed();
        } finally {
            // Stops the ping task however the loop ends.
            sender.shutdownNow();
        }
    }

    /** Disconnects and tells the user, once, whichever connection finds the server gone. */
    private void serverCrashed() {
        if (disconnect())
            controller.getView().showError(ErrorType.SERVER_CRASHED, ErrorType.SERVER_CRASHED.toString());
    }

    /** Returns false when the client was already disconnected. */
    private synchronized boolean disconnect() {

        // Several threads can detect a failure. Checking and clearing the flag under the lock lets
        // only the first of them close the sockets and clear the controller.
        if (!running) {
            return false;
        }
        running = false;

        try { communicationSocket.close(); }
        catch (IOException ignored) {}

        try { heartbeatSocket.close(); }
        catch (IOException ignored) {}

        controller.setClient(null);
        controller.setModel(null);
        return true;
    }

    /**
     * Runs on the reader thread until the stream fails. Closing communicationSocket in disconnect
     * makes the blocked readObject throw; serverCrashed then finds running already false and shows
     * nothing.
     */
    private void receiveMessage() {
        try {
            while (true) {

                Object read;
                try {
                    read = socketReceive.readObject();
                } catch (IOException e) {
                    serverCrashed();
                    break;
                }

                if (read instanceof NetworkEvent event) {

                    if (event.isError()) {
                        if (event.getErrorType() == ErrorType.WRONG_ACTION) {
                            controller.getView().showError(ErrorType.WRONG_ACTION, event.toString());
                        } else {
                            controller.getView().showError(event.getErrorType(), event.getErrorType().toString());
                        }
                    } else if (controller.getMiniModel() != null) {
                        // With no board yet the event is let pass: the board that follows already holds it.
                        event.apply(controller.getMiniModel());
                        controller.getView().render();
                    }

                } else if (read instanceof MiniModel model) {
                    controller.setModel(model);
                    controller.getView().render();
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void drawUpperTribeCard(String playerUsername, int pos) {
        doEvent(new DrawUpperTribeCard(playerUsername, pos));
    }

    @Override
    public void drawLowerTribeCard(String playerUsername, int pos) {
        doEvent(new DrawLowerTribeCard(playerUsername, pos));
    }

    @Override
    public void drawUpperBuildingCard(String playerUsername, int pos) {
        doEvent(new DrawUpperBuildingCard(playerUsername, pos));
    }

    @Override
    public void drawLowerBuildingCard(String playerUsername, int pos) {
        doEvent(new DrawLowerBuildingCard(playerUsername, pos));
    }

    @Override
    public void skipTurn(String playerUsername) {
        doEvent(new SkipTurn(playerUsername));
    }

    @Override
    public void slotChoice(String playerUsername, int pos) {
        doEvent(new SlotChoice(playerUsername, pos));
    }

    /**
     * All game actions share one ObjectOutputStream, so the write is locked to keep objects from
     * two threads from mixing. A failed write is only printed and does not disconnect here.
     */
    private void doEvent(NetworkEvent event) {
        try {
            synchronized (socketSend) {
                socketSend.writeObject(event);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void totemChoice(String playerUsername, String totem) {
        doEvent( new TotemChoice(playerUsername, totem));
    }

    @Override
    public void notifyDisconnection() {
        // Sends one byte on the heartbeat socket under the ping lock, then disconnects. Closing
        // both sockets makes the server's HeartbeatHandler read end of stream and disconnect the
        // player. If the write fails the client disconnects at once, and the second disconnect
        // call then returns false.
        synchronized (heartbeatOut) {
            try {
                heartbeatOut.write(-1);
            } catch (IOException e) {
                disconnect();
            }
        }
        disconnect();
    }

}
