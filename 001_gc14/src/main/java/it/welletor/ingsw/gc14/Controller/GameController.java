/*
 * Server-side layer over one Game model: each action resolves the username to a Player and
 * delegates to the matching Game method, returning false when the name is unknown and otherwise
 * passing on Game's own result. Its methods are synchronized on the controller, so concurrent
 * requests that go through this instance reach the model one at a time. The no-argument
 * constructor leaves the model null, so setModel must be called before any other method.
 */
package it.welletor.ingsw.gc14.Controller;

import it.welletor.ingsw.gc14.Model.Game;
import it.welletor.ingsw.gc14.Model.Player;
import it.welletor.ingsw.gc14.Model.Totems;

public class GameController {
    private Game model;

    public GameController(Game model) {
        this.model = model;
    }

    public GameController() {
    }

    /**
     * An unknown username returns false without touching the model, so disconnecting a name that
     * never joined changes nothing.
     */
    public synchronized boolean disconnectedPlayer (String playerUsername) {
        Player player = this.model.getPlayerByUsername(playerUsername);
        if (player == null)
            return false;
        return this.model.disconnectedPlayer(player);
    }

    public synchronized boolean reconnectPlayer (String playerUsername) {
        Player player = this.model.getPlayerByUsername(playerUsername);
        if (player == null)
            return false;
        return this.model.reconnectPlayer(player);
    }

    public synchronized Game getModel() {
        return model;
    }

    public synchronized void setModel(Game model) {
        this.model = model;
    }

    public synchronized boolean addPlayer (String playerUsername) {
        // Only the trimmed length is limited to 10, but the name is stored and looked up as given,
        // so surrounding spaces are kept. An empty name is refused like a taken one, since Player
        // rejects it. A null name throws NullPointerException.
        if (playerUsername.isEmpty() || playerUsername.trim().length() > 10)
            return false;
        Player player = this.model.getPlayerByUsername(playerUsername);
        if (player != null)
            return false;
        player = new Player(playerUsername);
        // Game.addPlayer can still refuse, so a false here may come from Game itself rather than
        // from the checks above.
        return this.model.addPlayer(player);
    }

    /**
     * The four draw methods differ only in which Game method they call; cardPos is passed through
     * unchecked and Game decides whether it is valid.
     */
    public synchronized boolean drawUpperTribeCard (String playerUsername, int cardPos) {
        Player player = this.model.getPlayerByUsername(playerUsername);
        if (player == null)
            return false;
        return this.model.drawUpperTribeCardByIndex(player, cardPos);
    }

    public synchronized boolean drawLowerTribeCard (String playerUsername, int cardPos) {
        Player player = this.model.getPlayerByUsername(playerUsername);
        if (player == null)
            return false;
        return this.model.drawLowerTribeCardByIndex(player, cardPos);
    }

    public synchronized boolean drawUpperBuildingCard (String playerUsername, int cardPos) {
        Player player = this.model.getPlayerByUsername(playerUsername);
        if (player == null)
            return false;
        return this.model.drawUpperBuildingCardByIndex(player, cardPos);
    }

    public synchronized boolean drawLowerBuildingCard (String playerUsername, int cardPos) {
        Player player = this.model.getPlayerByUsername(playerUsername);
        if (player == null)
            return false;
        return this.model.drawLowerBuildingCardByIndex(player, cardPos);
    }

    public synchronized boolean skipTurn (String playerUsername) {
        Player player = this.model.getPlayerByUsername(playerUsername);
        if (player == null)
            return false;
        return this.model.skipTurn(player);
    }

    public synchronized boolean slotChoice (String playerUsername, int slotPos) {
        Player player = this.model.getPlayerByUsername(playerUsername);
        if (player == null)
            return false;
        return this.model.slotChoiceByIndex(player, slotPos);
    }

    public synchronized boolean totemChoice (String playerUsername, String totem) {
        Player player = this.model.getPlayerByUsername(playerUsername);
        if (player == null)
            return false;
        // Totems.valueOf needs the exact constant name and throws IllegalArgumentException for any
        // other string, so an unknown totem raises an exception instead of returning false; a null
        // name throws NullPointerException.
        return this.model.totemChoice(player, Totems.valueOf(totem));
    }

    /**
     * Takes no player and returns nothing; ending the game is left entirely to Game.
     */
    public synchronized void endGameForfeit () {
        this.model.endGameForfeit();
    }
}
