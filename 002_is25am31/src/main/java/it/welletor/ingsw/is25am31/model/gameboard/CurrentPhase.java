package it.welletor.ingsw.is25am31.model.gameboard;

/**
 * Holds the current phase of a game.
 */
public class CurrentPhase {
    private Phase phase;

    public CurrentPhase(Phase phase) {
        this.phase = phase;
    }

    public Phase getPhase() {
        return phase;
    }

    public void setPhase(Phase phase) {
        this.phase = phase;
    }
}
