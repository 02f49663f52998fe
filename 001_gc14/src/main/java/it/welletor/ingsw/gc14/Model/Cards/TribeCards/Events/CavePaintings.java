package it.welletor.ingsw.gc14.Model.Cards.TribeCards.Events;

import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.CharacterType;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.EventCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.EventType;
import it.welletor.ingsw.gc14.Model.Player;

import java.util.ArrayList;

/**
 * The CavePaintings class represents a specific type of event card that belongs to the Tribe cards.
 * When activated, every player gains food based on their artists and the buildings with effect 9 they own,
 * then either loses prestige if their number of artists is below a certain threshold or gains prestige per artist.
 */
public class CavePaintings extends EventCard {
    /**
     * An artist count strictly below this loses prestige; at or above it gains. With 0, no player
     * ever loses, and a player with no artists gains 0.
     */
    private final int nLower; // number of artists required to gain prestige
    /**
     * A flat amount, not scaled by how far below the threshold the player is.
     */
    private final int nPrestigeRem; // prestige removed if below the threshold
    /**
     * Scales with the player's own artist count. For example, 3 with 4 artists gives 12 prestige.
     */
    private final int nPrestigeMul; // prestige multiplier if above the threshold

    /**
     * Constructor for CavePaintings class.
     *
     * @param Era           The era in which this card appears.
     * @param nLower        The minimum number of artist characters required for a player to avoid losing prestige.
     * @param nPrestigeRem  The prestige lost by players with fewer artists than the required threshold.
     * @param nPrestigeMul  The prestige multiplier for players with enough artists to avoid losing prestige.
     */
    public CavePaintings(int Era, int nLower, int nPrestigeRem, int nPrestigeMul) {
        super(Era, EventType.CAVE_PAINTINGS);
        this.nLower = nLower;
        this.nPrestigeRem = nPrestigeRem;
        this.nPrestigeMul = nPrestigeMul;
    }

    /**
     * Constructor for CavePaintings class with an image ID.
     *
     * @param idIMG         The unique image ID associated with this card.
     * @param Era           The era in which this card appears.
     * @param nLower        The minimum number of artist characters required for a player to avoid losing prestige.
     * @param nPrestigeRem  The prestige lost by players with fewer artists than the required threshold.
     * @param nPrestigeMul  The prestige multiplier for players with enough artists to avoid losing prestige.
     */
    public CavePaintings(String idIMG, int Era, int nLower, int nPrestigeRem, int nPrestigeMul) {
        super(idIMG, Era, EventType.CAVE_PAINTINGS);
        this.nLower = nLower;
        this.nPrestigeRem = nPrestigeRem;
        this.nPrestigeMul = nPrestigeMul;
    }

    /**
     * Activates the effect of the CavePaintings event card for all players in the provided list.
     * Every player gains food equal to their artists times the number of buildings with effect 9 owned.
     * If they do not meet the artist threshold, they lose a certain amount of prestige.
     * Otherwise, they gain prestige based on the number of artists.
     *
     * @param playerList A list of players participating in the game.
     */
    @Override
    public void activateEvent(ArrayList<Player> playerList) {
        // Each player is resolved on their own; nothing here depends on other players' counts.
        for (Player player : playerList) {
            // Number of artist characters the player has
            int nArtists = player.getNType(CharacterType.ARTIST);
            int nBuildings = 0;

            // Number of buildings with effect 9 the player has
            ArrayList<BuildingCard> buildingCards = player.getBuildingCards();

            // Every effect-9 building counts, so two of them double the food.
            for (BuildingCard card : buildingCards) {
                if (card.getEffectId() == 9) {
                    nBuildings += 1;
                }
            }

            // Gain food based on the number of artists and buildings with effect 9
            player.addFood(nBuildings * nArtists);

            // If the player doesn't have enough artists, they lose prestige
            if (nArtists < nLower) {
                // A player with zero artists still loses here whenever nLower is above 0.
                player.removePrestige(nPrestigeRem);
            } else {
                // Otherwise, they gain prestige based on the number of artists
                player.addPrestige(nPrestigeMul * nArtists);
            }
        }
    }

    /**
     * Creates a clone of this EventCard.
     *
     * @return A new EventCard that is a copy of this card.
     */
    @Override
    public EventCard clone() {
        return new CavePaintings(this.getIdIMG(), this.getEra(), this.nLower, this.nPrestigeRem, this.nPrestigeMul);
    }

    /**
     * Returns a string representation of the CavePaintings event card.
     *
     * @return The name of the event as a string.
     */
    @Override
    public String toStringPlayer() {
        return "CAVE_PAINTINGS";
    }

    /**
     * Returns a string representation for the board, showing how much prestige the player loses or gains based on artists.
     *
     * @return A formatted string showing the prestige loss and gain conditions based on the number of artists.
     */
    @Override
    public String toStringBoard() {
        // The ANSI codes set the 256-colour foreground to 180 and then reset it. With nLower 3 the
        // text reads "0-2:" followed by the loss, then "3+:" followed by the multiplier.
        return "\u001b[38;5;180mCAVE_PAINTINGS 0-" + (this.nLower-1) + ":" + this.nPrestigeRem + " " + this.nLower + "+:" + this.nPrestigeMul + "\u001b[0m";
    }
}
