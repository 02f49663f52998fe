/*
 * Runs the server's game loop: each queued network event is taken in turn and, depending on
 * whether a game exists and whether a forfeit countdown is pending, is used only to drop a leaving
 * player, is filtered, or is applied to the controller, saved and sent to all clients. The
 * controller object is the lock for the model, the player map and the countdown field, which a
 * daemon timer thread also touches. A pending countdown marks the game as suspended. It starts
 * when a disconnection leaves one player online, and it ends on reconnection, on abort, or on
 * expiry, which forfeits the game and deletes the save.
 */
package it.welletor.ingsw.gc14;

import it.welletor.ingsw.gc14.Controller.GameController;
import it.welletor.ingsw.gc14.Model.Game;
import it.welletor.ingsw.gc14.Model.GamePackage.GameStages;
import it.welletor.ingsw.gc14.Model.Player;
import it.welletor.ingsw.gc14.Network.CompositeClientBroadcaster;
import it.welletor.ingsw.gc14.Network.EventType;
import it.welletor.ingsw.gc14.Network.NetworkEvent;
import it.welletor.ingsw.gc14.Network.NetworkEvents.ApplyNextRound;
import it.welletor.ingsw.gc14.Network.NetworkEvents.EndedGame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class GameEventProcessor {
    private final BlockingQueue<NetworkEvent> actionQueue;
    private final GameController gameController;
    /**
     * Maps usernames to online status: true counts as online and false as offline, as the counting
     * and pruning helpers read it.
     */
    private final LimitedMap<String,Boolean> playerList;
    private final CompositeClientBroadcaster broadcaster;
    private final SaveManager saveManager;
    /**
     * One daemon thread runs the forfeit tasks, so a pending countdown does not keep the JVM alive
     * and two tasks never run at once.
     */
    private final ScheduledExecutorService timerExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "forfeit-timer");
        t.setDaemon(true);
        return t;
    });
    /**
     * Non-null while a forfeit countdown is pending; every write to it happens under the
     * controller lock.
     */
    private ScheduledFuture<?> disconnectionTimer;

    public GameEventProcessor(BlockingQueue<NetworkEvent> actionQueue, GameController gameController, LimitedMap<String, Boolean> playerList, CompositeClientBroadcaster broadcaster, SaveManager saveManager) {
        this.actionQueue = actionQueue;
        this.gameController = gameController;
        this.playerList = playerList;
        this.broadcaster = broadcaster;
        this.saveManager = saveManager;
    }


    /**
     * Blocks until an event arrives, then dispatches it; each call handles exactly one event.
     */
    public void doFirstEvent() throws InterruptedException {
        NetworkEvent event = actionQueue.take();
        if (!isGameActive()) {
            handleInactiveGame(event);
        } else if (isSuspended()) {
            handleSuspendedGame(event);
        } else {
            applyAndBroadcast(event);
        }
    }

    private boolean isGameActive() {
        Game model = gameController.getModel();
        // A missing model and an ended game both count as inactive, so events that arrive after
        // the end take the inactive path.
        return model != null && model.getCurrentState().getGameStage() != GameStages.ENDED;
    }

    private boolean isSuspended() {
        return disconnectionTimer != null;
    }


    /**
     * Without a running game only disconnections matter, and other events get no reply. When the
     * last player leaves, the model is cleared so that a new game can be set up.
     */
    private void handleInactiveGame(NetworkEvent event) {
        if (event.getEventType() != EventType.DISCONNECTED_PLAYER) return;
        synchronized (gameController) {
            playerList.remove(event.getUsername());
            if (playerList.isEmpty()) {
                gameController.setModel(null);
                System.out.println("\n!!! Player list is now empty, ready for a new game init !!!\n");
            }
        }
    }

    /**
     * While suspended, a reconnection goes through normally, a further disconnection aborts the
     * game, and any other event is returned to clients as an error.
     */
    private void handleSuspendedGame(NetworkEvent event) {
        switch (event.getEventType()) {
            case DISCONNECTED_PLAYER -> abortGame();
            case RECONNECT_PLAYER    -> applyAndBroadcast(event);
            default                  -> rejectEvent(event);
        }
    }

    private void abortGame() {
        // Under the lock the forfeit task cannot be halfway; one waiting for it finds the timer
        // gone and does nothing. One that already ran has cleared the timer itself.
        synchronized (gameController) {
            if (disconnectionTimer != null) disconnectionTimer.cancel(true);
            disconnectionTimer = null;
            playerList.clear();
            gameController.setModel(null);
            System.out.println("\n!!! All players disconnected \u2014 game aborted, ready for a new game init !!!\n");
        }
    }

    private void rejectEvent(NetworkEvent event) {
        event.setIsError(true);
        broadcaster.notifyAll(event);
    }

    // ---- normal flow ---------------------------------------------------------

    private void applyAndBroadcast(NetworkEvent event) {
        synchronized (gameController) {
            // Round number before the action, compared later to detect a round change; for
            // example, 3 before and 4 after sends an extra ApplyNextRound.
            int roundBefore = gameController.getModel().getCurrentState().getRound();
            event.setIsError(!event.apply(gameController));
            Game game = gameController.getModel();

            // Failed actions are broadcast with the error flag set; they are not saved and do not
            // touch the countdown.
            if (event.isError()) { broadcaster.notifyAll(event); return; }

            cancelForfeitTimerIfReconnect(event);

            // Saves after every successful action, reconnections included; a failed save is only
            // logged and play continues.
            if (!saveManager.save(game)) {
                System.out.println("\n!!! Save failed !!!\n");
            } else {
                System.out.println(event.getUsername()+": "+event.getEventType()+" save successful.");
            }

            // A player who leaves while the game is still waiting is only removed from the map,
            // and no one is notified.
            if (event.getEventType() == EventType.DISCONNECTED_PLAYER
                    && game.getCurrentState().getGameStage() == GameStages.WAITING) {
                playerList.remove(event.getUsername());
                return;
            }

            enrichEvent(event, game);
            startForfeitTimerIfNeeded(event, game);
            broadcastResult(event, game, roundBefore);
        }
    }

    /**
     * Ends the suspension when the event is a reconnection and the countdown has not fired yet.
     */
    private void cancelForfeitTimerIfReconnect(NetworkEvent event) {
        if (event.getEventType() == EventType.RECONNECT_PLAYER
                && disconnectionTimer != null && !disconnectionTimer.isDone()) {
            // cancel(false) does not stop a forfeit task that has already started; that task finds
            // the timer gone once it has the lock, and does nothing.
            disconnectionTimer.cancel(false);
            disconnectionTimer = null;
        }
    }

    private void enrichEvent(NetworkEvent event, Game game) {
        event.enrichWithGameState(game, buildDisconnectedList(game));
    }

    private void startForfeitTimerIfNeeded(NetworkEvent event, Game game) {
        if (event.getEventType() != EventType.DISCONNECTED_PLAYER) return;
        if (game.getCurrentState().getGameStage() == GameStages.ENDED)     return;
        // The countdown starts only when exactly one player is online; with two or more, or with
        // none, it does not start.
        if (onlinePlayerCount() != 1)                                       return;

        // A pending countdown is replaced, so each qualifying disconnection restarts the full
        // minute.
        if (disconnectionTimer != null && !disconnectionTimer.isDone()) {
            disconnectionTimer.cancel(false);
            System.out.println("Disconnection TIMER reset");
        }

        disconnectionTimer = timerExecutor.schedule(
                () -> endGameForfeit(game),
                1,
                TimeUnit.MINUTES
        );
        System.out.println("Disconnection TIMER started, 60 seconds from now...");
    }

    /**
     * Runs on the timer thread, so it must hold the controller lock before it touches any shared
     * state.
     */
    private void endGameForfeit(Game game) {
        synchronized (gameController) {
            // A reconnection or an abort cleared the timer while this task waited for the lock.
            if (disconnectionTimer == null) return;
            gameController.endGameForfeit();

            EndedGame forfeitEnd = new EndedGame(
                    game.getSlotMap(),
                    game.getOrderLogicCard(),
                    game.getCurrentState(),
                    game.getPlayerStanding());

            broadcaster.notifyAll(forfeitEnd);
            System.out.println("Timer expired: no player reconnected in 60 s.");
            // Offline players are pruned so that only connected names stay in the map after the
            // forfeit.
            removeOfflinePlayers();
            if (!saveManager.delete()) {
                System.out.println("\n!!! Couldn't delete save !!!\n");
            }
            // Cleared last; the loop then sees an ended game and handles later events on the
            // inactive path.
            disconnectionTimer = null;
        }
    }

    /**
     * Sends the event first, then at most one follow-up: the new-round snapshot if the round
     * changed, otherwise the final standings if the game ended.
     */
    private void broadcastResult(NetworkEvent event, Game game, int roundBefore) {
        broadcaster.notifyAll(event);

        if (game.getCurrentState().getRound() != roundBefore) {
            ApplyNextRound nextRound = new ApplyNextRound(
                    game.getSlotMap(),
                    game.getOrderLogicCard(),
                    game.getCurrentState(),
                    game.getPlayers(),
                    game.getUpperListTribeCards(),
                    game.getLowerListTribeCards(),
                    game.getUpperListBuilding(),
                    game.getLowerListBuilding());

            broadcaster.notifyAll(nextRound);
        } else if (game.getCurrentState().getGameStage() == GameStages.ENDED) {
            EndedGame endedGame = new EndedGame(
                    game.getSlotMap(),
                    game.getOrderLogicCard(),
                    game.getCurrentState(),
                    game.getPlayerStanding());
            broadcaster.notifyAll(endedGame);
            if (!saveManager.delete()) {
                System.out.println("\n!!! Couldn't delete save !!!\n");
            }
            removeOfflinePlayers();
        }
    }

    // ---- helpers -------------------------------------------------------------

    private long onlinePlayerCount() {
        // Counts the entries whose value is true; for example, {a=true, b=false} gives 1.
        return playerList.values().stream().filter(v -> v).count();
    }

    private ArrayList<String> buildDisconnectedList(Game game) {
        return game.getDisconnectedPlayers().entrySet().stream()
                .filter(Map.Entry::getValue)
                .map(e -> e.getKey().getUserName())
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Removes every username mapped to false. The keys are collected first so that the map is not
     * changed while it is being streamed.
     */
    private void removeOfflinePlayers() {
        List<String> toRemove = playerList.entrySet().stream()
                .filter(e -> !e.getValue())
                .map(Map.Entry::getKey)
                .toList();
        toRemove.forEach(playerList::remove);
    }


}
