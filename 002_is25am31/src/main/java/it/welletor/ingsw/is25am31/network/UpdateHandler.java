/*
 * Pushes updates to clients and adjusts turn order after card draws and card effects.
 * drawCardTurnHandler sets the current player for the drawn card's type and may end in newLeader.
 * effectContextTurnHandler reacts to an effect's result code by sending positions, ships, round
 * results or turn changes. newLeader either sends the final ranking or tells each active client
 * whether it now leads. Every client call goes through the AsyncRunner, and only some of them are
 * joined before the code continues.
 */
package it.welletor.ingsw.is25am31.network;

import it.welletor.ingsw.is25am31.controller.Controller;
import it.welletor.ingsw.is25am31.model.Game;
import it.welletor.ingsw.is25am31.model.cards.Card;
import it.welletor.ingsw.is25am31.model.cards.ContextValidator;
import it.welletor.ingsw.is25am31.model.player.Player;

import java.util.Map;
import java.util.UUID;

public class UpdateHandler {

    /**
     * Returns true for combat-zone and special cards and whenever control passed to newLeader. It
     * returns false otherwise, including after a normal turn pass.
     */
    public static boolean drawCardTurnHandler(Card card, Controller controller, Map<UUID, ClientData> clients, Map<UUID, ClientData> passiveClients, Game model, AsyncRunner dispatcher) throws Exception {
        switch (card.getType()) {
            case COMBATZONE:
                for (ClientData client : clients.values()) {
                    // For a test-flight card the positions call is joined, so it completes before
                    // the turn change is queued.
                    if (card.isTestFlight()){
                        dispatcher.run(() -> client.client.updatePositions(model.getUpdatedPositions())).join();
                    }
                    // The action code is 1 for a test-flight card and 2 otherwise; playerPlayingId
                    // is -1.
                    dispatcher.run(() -> client.client.turnChange(true, (model.getCurrentCard().isTestFlight()) ? 1 : 2, -1));

                }
                return true;

            case SPECIAL:
                // Turn order is reversed and the first player of the reversed list becomes
                // current. Then every client mapped to a player gets setEffectContext with a null
                // input map.
                model.orderPlayersReverse();
                model.setCurrentPlayer(model.getPlayers().getFirst());

                for (Player p : model.getPlayers()) {
                    for (UUID id : clients.keySet()) {
                        if (clients.get(id).playerId == p.getId()) {
                            controller.setEffectContext(id, null);
                        }
                    }
                }
                return true;

            case ABANDONED:
                // This applies only when the current player's crew is below the card's
                // requirement.
                if (model.getPlayer(model.getCurrentPlayer().getId()).getShip().getCrewNumber() < model.getCurrentCard().getCrewMembers()) {
                    for (Player player : model.getPlayers()) {
                        if (player.getId() != model.getCurrentPlayer().getId()) continue;
                        for (ClientData client : clients.values()) {
                            if (client.playerId != player.getId()) continue;
                            dispatcher.run(() -> client.client.showUpdate(UpdateMessage.NOT_ENOUGH_CREWMEMBERS));
                            try {
                                // If passTurn throws IndexOutOfBoundsException, newLeader runs and
                                // true is returned; a normal pass returns false.
                                model.passTurn();
                            } catch (IndexOutOfBoundsException e) {
                                newLeader(clients, passiveClients, controller, dispatcher, model);
                                return true;
                            }
                            return false;
                        }
                    }
                    // If no client matches the current player, nothing is sent, the turn is not
                    // passed and false is returned.
                    break;
                }
                break;

            case METEORSWARM, PLANETS, SMUGGLERS, SLAVERS, PIRATES:
                try {
                    // The leader becomes the current player; an IndexOutOfBoundsException from the
                    // lookup hands off to newLeader and returns true.
                    model.setCurrentPlayer(model.getPlayer(model.getLeader()));
                } catch (IndexOutOfBoundsException e) {
                    newLeader(clients, passiveClients, controller, dispatcher, model);
                    return true;
                }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * res is the effect's result code. Value 1 triggers turn changes for combat zone, open space
     * and the planets group of cards, and value 2 triggers ship refreshes for special and
     * open-space cards.
     */
    public static void effectContextTurnHandler(UUID clientId, int res, Map<UUID, ClientData> clients, Map<UUID, ClientData> passiveClients, Game model, AsyncRunner dispatcher) throws Exception {

        // Positions are read once here and shared by the queued tasks; only the first COMBATZONE
        // task reads them again.
        Map<Integer, Integer> positions = model.getUpdatedPositions();

        // Card types without a case send nothing.
        switch (model.getCurrentCard().getType()) {
            case COMBATZONE:
                // The acting client's positions and ship are sent and joined before any broadcast.
                dispatcher.run(() -> {
                    clients.get(clientId).client.updatePositions(model.getUpdatedPositions());
                    clients.get(clientId).client.showShip(model.getPlayer(clients.get(clientId).playerId).getShip());
                }).join();

                if (res == 1){
                    for (ClientData client : clients.values()) {
                        dispatcher.run(() -> {
                            client.client.turnChange(true, 0, -1);
                        });
                    }
                    break;
                }

                // With res 0, round results go out only when ContextValidator counts exactly one
                // effect call. Each client gets true when it is not the current player.
                if (res == 0 && ContextValidator.getEffectCalledCount() == 1) {
                    for (ClientData client : clients.values()) {
                        dispatcher.run(() -> {
                            client.client.roundResult(client.playerId != model.getCurrentPlayer().getId());
                        });
                    }
                }
                break;

            case SPECIAL:
                if (res == 2) {
                    for (ClientData client : clients.values()) {
                        dispatcher.run(() -> {
                            client.client.updatePositions(positions);
                            client.client.showShip(model.getPlayer(client.playerId).getShip());
                        });
                    }
                }
                break;

            case ABANDONED:
                for (ClientData client : clients.values()) {
                    dispatcher.run(() -> {
                        client.client.updatePositions(positions);
                        client.client.showShip(model.getPlayer(client.playerId).getShip());
                    });
                }
                break;

            case METEORSWARM:
                // Any client other than the leader is locked, and that call is joined before its
                // positions and ship are sent.
                if (clients.get(clientId).playerId != model.getLeader()) {
                    dispatcher.run(() -> {
                        clients.get(clientId).client.lockClient();
                    }).join();
                }

                dispatcher.run(() -> {
                    clients.get(clientId).client.updatePositions(positions);
                    clients.get(clientId).client.showShip(model.getPlayer(clients.get(clientId).playerId).getShip());
                }).join();

                break;

            case PLANETS, SMUGGLERS, SLAVERS, PIRATES:
                dispatcher.run(() -> {
                    clients.get(clientId).client.updatePositions(positions);
                    clients.get(clientId).client.showShip(model.getPlayer(clients.get(clientId).playerId).getShip());
                });

                if(res == 1){
                    for (ClientData client : clients.values()) {
                        dispatcher.run(() -> {
                            // myTurn is true only for the current player's client, and every
                            // client receives the current player's id.
                            client.client.turnChange(client.playerId == model.getCurrentPlayer().getId(), -1, model.getCurrentPlayer().getId());
                        });
                    }
                }
                break;

            case OPENSPACE:
                // Every client gets positions. res 2 adds a ship refresh and res 1 a turn change;
                // other values send positions only.
                for (ClientData client : clients.values()) {
                    dispatcher.run(() -> {
                        client.client.updatePositions(positions);
                    });
                    if (res == 2){
                        dispatcher.run(() -> client.client.showShip(model.getPlayer(client.playerId).getShip()));
                    } else if(res == 1){
                        dispatcher.run(() -> {
                            client.client.turnChange(client.playerId == model.getCurrentPlayer().getId(), -1, model.getCurrentPlayer().getId());
                        });
                    }
                }
                break;
        }
    }

    public static void newLeader(Map<UUID, ClientData> activeClients, Map<UUID, ClientData> passiveClients, Controller controller, AsyncRunner dispatcher, Game model) throws Exception {
        // A non-null ranking from checkDeck goes to active and passive clients alike, and nothing
        // else is sent.
        Map<Player, Integer> ranking = model.checkDeck();
        if (ranking != null){
            for (ClientData c : activeClients.values()) {
                dispatcher.run(() -> c.client.showFinalRanking(ranking));
            }
            for (ClientData c : passiveClients.values()) {
                dispatcher.run(() -> c.client.showFinalRanking(ranking));
            }
            return;
        }
        // Otherwise only active clients get fresh positions and a leader flag, true just for the
        // client whose player id equals controller.getLeader().
        for(ClientData client : activeClients.values()){
            dispatcher.run(() -> {
                client.client.updatePositions(model.getUpdatedPositions());
                client.client.newLeader(client.playerId == controller.getLeader());
            });
        }
    }

}
