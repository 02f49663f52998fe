/*
 * Connects one player to the game server over RMI and keeps the link alive. connect looks up the
 * server stub, exports a callback object for server pushes and joins; only when the join is
 * accepted does it start a heartbeat that pings the server at a fixed rate. Each game action is a
 * direct remote call on that stub. A failed or slow ping, or notifyDisconnection, stops the
 * heartbeat and unexports the callback; the running flag lets the failure path act only once.
 */
package it.welletor.ingsw.gc14.Network.RMI.Client;

import it.welletor.ingsw.gc14.Controller.ClientController;
import it.welletor.ingsw.gc14.ErrorType;
import it.welletor.ingsw.gc14.Network.IClient;
import it.welletor.ingsw.gc14.Network.NetworkConfig;
import it.welletor.ingsw.gc14.Network.RMI.Common.IGameServer;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RMIClient implements IClient {

    private final String host;
    private final int port;
    private IGameServer stub;

    private final ClientController controller;

    private final String myIp;
    private String username;
    /**
     * Set only after an accepted join and cleared by both stop paths; disconnect checks it under
     * its lock, so two failing pings report the crash once.
     */
    private volatile boolean running = false;
    private ScheduledExecutorService pingSender;
    private ExecutorService executor;
    private ClientCallbackImpl callback;

    public RMIClient(ClientController controller, String host, int port, String myIp) {

        this.controller = controller;
        this.host = host;
        this.port = port;
        this.myIp = myIp;
    }

    @Override
    public ErrorType connect(String username, int proposedNPlayers){
        try {
            // Makes stubs exported from this JVM, including the callback below, advertise myIp, so
            // the server calls back to that address.
            System.setProperty("java.rmi.server.hostname", myIp);
            Registry registry = LocateRegistry.getRegistry(host, port);
            // Same registry name under which RMIServer.start binds itself.
            this.stub = (IGameServer) registry.lookup("RMIGameServer");
            this.username = username;
            callback = new ClientCallbackImpl(controller);
            ErrorType status = stub.joinGame(username, proposedNPlayers, callback);
            // A non-null status is the server's refusal, such as an invalid username; the callback
            // is unexported and no heartbeat starts.
            if (status != null) {
                UnicastRemoteObject.unexportObject(callback, true);
                return status;
            }
            running = true;
            startHeartbeat();
        } catch (Exception e) {
            e.printStackTrace();
            return ErrorType.SERVER_UNREACHABLE;
        }
        return null;
    }

    private void startHeartbeat() {
        // Daemon thread, so a still-scheduled heartbeat does not keep the JVM alive.
        pingSender = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "rmi-heartbeat");
            t.setDaemon(true);
            return t;
        });

        // The ping runs on this second thread so the scheduler can stop waiting after 5000 ms
        // instead of blocking on a remote call that hangs.
        executor = Executors.newSingleThreadExecutor();

        pingSender.scheduleAtFixedRate(() -> {
            Future<?> future = executor.submit(() -> {
                try {
                    stub.ping(username);
                } catch (RemoteException e) {
                    serverCrashed();
                }
            });


            try {
                // A RemoteException is caught inside the task, which then still runs serverCrashed
                // itself; the branches here cover a 5000 ms timeout, an interruption or any other
                // failure of the task.
                future.get(5000, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                future.cancel(true);
                serverCrashed();
            } catch (Exception e) {
                serverCrashed();
            }
        }, 0, NetworkConfig.KEEPALIVE_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    /** Disconnects and tells the user, once, whichever branch of the heartbeat finds the server gone. */
    private void serverCrashed() {
        if (disconnect())
            controller.getView().showError(ErrorType.SERVER_CRASHED, ErrorType.SERVER_CRASHED.toString());
    }

    /** Returns false when the client was already disconnected. */
    private synchronized boolean disconnect() {
        if (!running) return false;
        running = false;
        if (pingSender != null)
            pingSender.shutdownNow();
        if (executor != null)
            executor.shutdownNow();
        // Forced unexport cuts off calls still arriving; NoSuchObjectException means it was
        // already unexported.
        try { UnicastRemoteObject.unexportObject(callback, true); } catch (NoSuchObjectException ignored) {}

        controller.setModel(null);
        controller.setClient(null);
        return true;
    }

    @Override
    public void drawUpperTribeCard(String playerUsername, int pos) {
        try {
            // Each action forwards straight to the server; on a RemoteException the action is
            // dropped with a console message, and neither the view nor the heartbeat is told.
            stub.drawUpperTribeCard(playerUsername, pos);
        } catch (RemoteException e) {
            System.out.println("Error during remote draw upper tribe card");
        }
    }

    @Override
    public void drawLowerTribeCard(String playerUsername, int pos) {
        try {
            stub.drawLowerTribeCard(playerUsername ,pos);
        } catch (RemoteException e) {
            System.out.println("Error during remote draw lower tribe card");
        }
    }

    @Override
    public void drawUpperBuildingCard(String playerUsername, int pos) {
        try {
            stub.drawUpperBuildingCard(playerUsername, pos);
        } catch (RemoteException e) {
            System.out.println("Error during remote draw upper building card");
        }
    }

    @Override
    public void drawLowerBuildingCard(String playerUsername, int pos) {
        try {
            stub.drawLowerBuildingCard(playerUsername, pos);
        } catch (RemoteException e) {
            System.out.println("Error during remote draw lower building card");
        }
    }
    @Override
    public void skipTurn(String playerUsername) {
        try {
            stub.skipTurn(playerUsername);
        } catch (RemoteException e) {
            System.out.println("Error during remote skip turn");
        }
    }

    @Override
    public void slotChoice(String playerUsername, int pos) {
        try {
            stub.slotChoice(playerUsername, pos);
        } catch (RemoteException e) {
            System.out.println("Error during remote slot choice");
        }
    }

    @Override
    public void totemChoice(String playerUsername, String totem) {
        try {
            stub.totemChoice(playerUsername, totem);
        } catch (RemoteException e) {
            System.out.println("Error during remote totem choice");
        }
    }

    @Override
    public void notifyDisconnection() {
        // running is cleared first, so a heartbeat tick failing afterwards finds the client
        // stopped and shows no crash error. Unlike disconnect, this tells the server by name and
        // keeps the controller's model and client reference.
        running = false;
        if (pingSender != null)
            pingSender.shutdownNow();
        if (executor != null)
            executor.shutdownNow();
        try {
            stub.disconnectPlayer(username);
        } catch (RemoteException e) {
            System.out.println("Error during remote disconnection");
        }
        try { UnicastRemoteObject.unexportObject(callback, true); } catch (NoSuchObjectException ignored) {}
    }
}
