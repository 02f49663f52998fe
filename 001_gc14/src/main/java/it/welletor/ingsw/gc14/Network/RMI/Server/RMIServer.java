/*
 * Serves the game over RMI. It binds itself in a registry it creates, and it accepts joins and
 * reconnections while holding the game controller's lock. Each remote game action becomes a
 * NetworkEvent offered to the shared action queue. For each connected player it keeps the callback
 * in clients and an RMIHeartbeat in watchdogs; the heartbeat is refreshed by ping and is the path
 * that marks a player disconnected. The notifyAll methods push events and snapshots to every
 * registered callback.
 */
package it.welletor.ingsw.gc14.Network.RMI.Server;

import it.welletor.ingsw.gc14.Controller.GameController;
import it.welletor.ingsw.gc14.ErrorType;
import it.welletor.ingsw.gc14.LimitedMap;
import it.welletor.ingsw.gc14.Model.Game;
import it.welletor.ingsw.gc14.Model.GamePackage.GameStages;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Network.NetworkConfig;
import it.welletor.ingsw.gc14.Network.NetworkEvent;
import it.welletor.ingsw.gc14.Network.NetworkEvents.DrawLowerBuildingCard;
import it.welletor.ingsw.gc14.Network.NetworkEvents.DrawLowerTribeCard;
import it.welletor.ingsw.gc14.Network.NetworkEvents.DrawUpperBuildingCard;
import it.welletor.ingsw.gc14.Network.NetworkEvents.DrawUpperTribeCard;
import it.welletor.ingsw.gc14.Network.NetworkEvents.ReconnectPlayer;
import it.welletor.ingsw.gc14.Network.NetworkEvents.SkipTurn;
import it.welletor.ingsw.gc14.Network.NetworkEvents.SlotChoice;
import it.welletor.ingsw.gc14.Network.NetworkEvents.TotemChoice;
import it.welletor.ingsw.gc14.Network.RMI.Common.IClientCallback;
import it.welletor.ingsw.gc14.Network.RMI.Common.IGameServer;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class RMIServer extends UnicastRemoteObject implements IGameServer {

    private final String host;
    private final GameController controller;

    private final int nPort;
    /**
     * Shared with each RMIHeartbeat, which removes a player's callback here on disconnect, so
     * notifyAll stops reaching that player.
     */
    private final Map<String, IClientCallback> clients = new ConcurrentHashMap<>();
    private final Map<String, RMIHeartbeat> watchdogs = new ConcurrentHashMap<>();

    private final BlockingQueue<NetworkEvent> actionQueue;
    private final LimitedMap<String, Boolean> playerList;

    public RMIServer(GameController controller,
                     int nPort,
                     BlockingQueue<NetworkEvent> actionQueue,
                     LimitedMap<String, Boolean> playerList,
                     String host
    ) throws RemoteException {

        this.controller = controller;
        this.nPort = nPort;
        this.actionQueue = actionQueue;
        this.playerList = playerList;
        this.host = host;
    }

    @Override
    public ErrorType joinGame(String username, int nPlayers, IClientCallback callback) throws RemoteException {
        // Checked before taking the lock, so a bad count is refused even when joining an existing
        // game.
        if (nPlayers < NetworkConfig.MIN_PLAYERS || nPlayers > NetworkConfig.MAX_PLAYERS) return ErrorType.WRONG_PLAYER_NUMBER;
        synchronized (controller) {
            // A new game is created only for the first player. The player list must be empty and
            // there must be no game or one still WAITING. Example: the first join with nPlayers 3
            // creates Game(3) and limits the list to 3. A later join asking for 4 still enters
            // that same 3-player game.
            if (playerList.isEmpty() && (controller.getModel() == null || controller.getModel().getCurrentState().getGameStage().equals(GameStages.WAITING))) {
                controller.setModel(new Game(nPlayers));
                playerList.setLimit(nPlayers);
                System.out.println("Game Created With: " + nPlayers + " Players");
            }
            if (controller.getModel().getCurrentState().getGameStage() == GameStages.WAITING) {
                // addPlayer's false result is reported as INVALID_USERNAME.
                if (controller.addPlayer(username)) {
                    clients.put(username, callback);
                    playerList.put(username, true);
                    System.out.println("Accepted player: " + username);
                } else {
                    return ErrorType.INVALID_USERNAME;
                }
                // The watchdog starts even though the callback was registered above, so silence
                // from this client leads to a disconnect.
                startWatchdog(username);
                System.out.println("Heartbeat connected for: " + username);
            } else if (controller.getModel().getPlayers().stream().noneMatch(p -> p.getUserName().equals(username)) ||
                    controller.getModel().getCurrentState().getGameStage() == GameStages.ENDED) {
                return ErrorType.GAME_ALREADY_STARTED;
            } else {
                // A known player missing from the list has no connection record, a case the log
                // calls after-crash. The player is registered again without being sent the model.
                if (!playerList.containsKey(username)) {
                    clients.put(username, callback);
                    playerList.put(username, true);
                    System.out.println("(After crash)Reconnected player: " + username);
                    startWatchdog(username);
                    System.out.println("Heartbeat connected for: " + username);
                } else {
                    return reconnectKnownPlayer(username, callback);
                }
            }
            return null;
        }
    }

    // Reconnects a known but disconnected player and sends them the current model
    private ErrorType reconnectKnownPlayer(String username, IClientCallback callback) throws RemoteException {
        // containsKey was checked by the caller, so get cannot return null here; true means the
        // player is still connected.
        if (!playerList.get(username)) {
            playerList.put(username, true);
            clients.put(username, callback);
            System.out.println("Reconnected player: " + username);
            // Replaces the old heartbeat in watchdogs, so pings now reach this one.
            startWatchdog(username);
            System.out.println("Heartbeat connected for: " + username);
            Game game = controller.getModel();
            // The snapshot is sent before the ReconnectPlayer event is queued, so the client holds
            // a model when that event's broadcast arrives.
            callback.onGameInit(new MiniModel(game.getSlotMap(), game.getOrderLogicCard(), game.getCurrentState(), game.getPlayers(), game.getAvailableTotems(), game.getUpperListTribeCards(), game.getLowerListTribeCards(), game.getUpperListBuilding(), game.getLowerListBuilding(), disconnectedUsernames(game)));
            System.out.println("Model sent: " + username);
            actionQueue.add(new ReconnectPlayer(username));
            return null;
        }
        return ErrorType.USER_ALREADY_CONNECTED;
    }

    @Override
    public void ping(String username) throws RemoteException {
        RMIHeartbeat wd = watchdogs.get(username);
        if (wd != null) {
            wd.receivePing();
        }
    }

    public void notifyAll(NetworkEvent action) {
        for (Map.Entry<String, IClientCallback> entry : clients.entrySet()) {
            // An error event goes only to the player it names; every other event goes to all
            // clients. A failing client is logged and the loop goes on.
            if (!action.isError() || (action.getUsername().equals(entry.getKey()))) {
                try {
                    entry.getValue().onAction(action);
                } catch (RemoteException e) {
                    System.out.println("Remote exception: Exception during action sending attempt " + e.getMessage());
                }
            }
        }
    }

    public void notifyAll(MiniModel model){
        for (IClientCallback cb : clients.values()) {
            try {
                cb.onGameInit(model);
            } catch (RemoteException e) {
                System.out.println("Remote exception: Exception during model sending attempt " + e.getMessage());
            }
        }
    }

    @Override
    public void drawUpperTribeCard(String playerUsername, int pos) {actionQueue.offer(new DrawUpperTribeCard(playerUsername , pos)); }

    @Override
    public void drawLowerTribeCard(String playerUsername, int pos) {
        actionQueue.offer(new DrawLowerTribeCard(playerUsername, pos));
    }

    @Override
    public void drawUpperBuildingCard(String playerUsername, int pos) {
        actionQueue.offer(new DrawUpperBuildingCard(playerUsername, pos));
    }

    @Override
    public void drawLowerBuildingCard(String playerUsername, int pos) {
        actionQueue.offer(new DrawLowerBuildingCard(playerUsername, pos));
    }

    @Override
    public void skipTurn(String playerUsername) {
        actionQueue.offer(new SkipTurn(playerUsername));
    }

    @Override
    public void slotChoice(String playerUsername, int pos) {
        actionQueue.offer(new SlotChoice(playerUsername, pos));
    }

    @Override
    public void totemChoice(String playerUsername, String totem) throws RemoteException {
        actionQueue.offer(new TotemChoice(playerUsername, totem));
    }

    public void start() {
        try {
            System.setProperty("java.rmi.server.hostname", host);
            // The registry runs inside this JVM. If creation fails, the trace is printed and the
            // server is not bound.
            Registry registry = LocateRegistry.createRegistry(nPort);
            registry.rebind("RMIGameServer", this);
            System.out.println("RMI Server started on port: " + nPort);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call makes a fresh heartbeat for the name and overwrites any earlier entry.
     */
    private void startWatchdog(String username) {
        RMIHeartbeat wd = new RMIHeartbeat(username, playerList, clients, actionQueue);
        watchdogs.put(username, wd);
        wd.start();
    }

    @Override
    public void disconnectPlayer(String username) {
        // A leave goes through the heartbeat's own one-shot disconnect; a name with no heartbeat
        // is ignored.
        RMIHeartbeat wd = watchdogs.get(username);
        if (wd != null) {
            wd.disconnect();
        }
    }

    private static ArrayList<String> disconnectedUsernames(Game game) {
        return game
                .getDisconnectedPlayers()
                .entrySet()
                .stream()
                .filter(Map.Entry::getValue)
                .map(e -> e.getKey().getUserName())
                .collect(Collectors.toCollection(ArrayList::new));
    }
}
