package it.welletor.ingsw.gc14.Model.Cards;

import it.welletor.ingsw.gc14.Model.PlayableCard;

import java.io.Serializable;

/**
 * Classe base per tutte le carte Tribù del gioco.
 */
public abstract class TribeCard extends PlayableCard implements Serializable {

    /**
     * Fixed at construction: true for Event cards, false for Character cards.
     */
    private final boolean isEventCard;
    /**
     * Not validated; the constructors without nMin set it to 0.
     */
    private final int nMin;

    /** @return {@code true} se questa è una Event Card, {@code false} se è una Character Card */
    public boolean isEventCard() {
        return isEventCard;
    }

    /** @return soglia minima (0 se non specificata) */
    public int getNMin() {
        return nMin;
    }

    /**
     * Costruttore con nMin pari a 0.
     *
     * @param Era         era della carta
     * @param isEventCard {@code true} se Event Card, {@code false} se Character Card
     */
    public TribeCard(int Era, boolean isEventCard) {
        // Delegates so that each field is assigned in only one constructor per super variant.
        this(Era, isEventCard, 0);
    }

    /**
     * Costruttore con idIMG e nMin pari a 0.
     *
     * @param idIMG       identificativo immagine carta
     * @param Era         era della carta
     * @param isEventCard {@code true} se Event Card, {@code false} se Character Card
     */
    public TribeCard(String idIMG, int Era, boolean isEventCard) {
        this(idIMG, Era, isEventCard, 0);
    }

    /**
     * Costruttore con soglia minima.
     *
     * @param Era         era della carta
     * @param isEventCard {@code true} se Event Card, {@code false} se Character Card
     * @param nMin        soglia minima
     */
    public TribeCard(int Era, boolean isEventCard, int nMin) {
        super(Era);
        this.nMin = nMin;
        this.isEventCard = isEventCard;
    }

    /**
     * Costruttore con idIMG e soglia minima.
     *
     * @param idIMG       identificativo immagine carta
     * @param Era         era della carta
     * @param isEventCard {@code true} se Event Card, {@code false} se Character Card
     * @param nMin        soglia minima
     */
    public TribeCard(String idIMG, int Era, boolean isEventCard, int nMin) {
        super(idIMG, Era);
        this.nMin = nMin;
        this.isEventCard = isEventCard;
    }

    /**
     * Restituisce una nuova istanza della stessa concreta sottoclasse carta specifica di questa istanza.
     * Deve essere sovrascritto dalle sottoclassi.
     *
     * @return nuova istanza della carta
     */
    @Override
    public abstract TribeCard clone();
}
