package it.welletor.ingsw.gc14.Network.NetworkEvents;

import it.welletor.ingsw.gc14.Controller.GameController;
import it.welletor.ingsw.gc14.ErrorType;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.Network.EventType;
import it.welletor.ingsw.gc14.Network.NetworkEvent;

/**
 * class used by the network to inform a player is added to a game
 */
public class AddPlayer extends NetworkEvent {
    private final int proposedNPlayer;

    /**
     * method used to get the proposed number of player of the game
     *
     * @return the proposed number of player of the game
     */
    public int getProposedNPlayer() {
        return proposedNPlayer;
    }

    /**
     * constructor used to get this event starting from a username and the number of proposed player
     *
     * @param username       username which is connect to the server
     * @param proposedNPlayer proposed number for the players of the game
     */
    public AddPlayer(String username, int proposedNPlayer) {
        super(username, EventType.ADD_PLAYER, false, ErrorType.GENERIC_ERROR);
        this.proposedNPlayer = proposedNPlayer;
    }

    @Override
    public boolean apply(GameController gameController) {
        // Only the username reaches the controller. The returned boolean is whatever the
        // controller reports for this player joining.
        return gameController.addPlayer(this.username);
    }

    @Override
    public void apply(MiniModel miniModel) {
        // Every event in this package locks the same mini model, so a reader holding that lock
        // never sees this update half-applied.
        synchronized (miniModel) {
            // A rejected event leaves the mini model untouched, last event included.
            if (isError) {
                return;
            }
            miniModel.setPlayers(playerList);
            miniModel.setOrderLogicCard(orderLogicCard);
            miniModel.setCurrentState(currentState);
            miniModel.setSlotPlayerMap(slotPlayerMap);
            // Recorded after the state it describes, so the last event never points ahead of the
            // data.
            miniModel.setLastEvent(this);
        }
    }
}
