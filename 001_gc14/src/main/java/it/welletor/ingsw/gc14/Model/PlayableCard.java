package it.welletor.ingsw.gc14.Model;

import java.io.Serializable;

/**
 * Abstract PlayableCard class comprising common values and methods across all playable cards.
 *
 */
public abstract class PlayableCard implements Serializable {
    private final String idIMG;

    public String getIdIMG() {
        return idIMG;
    }

    private final int era;

    public int getEra() {
        return era;
    }


    /**
     * Abstract subclass constructor, invoked by subclasses to initialize and check the value of "era" for robustness
     */
    public PlayableCard(int era) throws IllegalArgumentException {

        // Cards built without an image id get "-1".
        this.idIMG = "-1";
        // Only eras 1 to 3 inclusive are accepted; any other value throws.
        if (era > 0 && era < 4)
            this.era = era;
        else
            throw new IllegalArgumentException();
    }
    public PlayableCard(String idIMG , int era) throws IllegalArgumentException {

        this.idIMG = idIMG;
        if (era > 0 && era < 4)
            this.era = era;
        else
            throw new IllegalArgumentException();
    }
    public  abstract String toStringPlayer();
    public  abstract String toStringBoard();
}
