package it.welletor.ingsw.gc14.Model.Cards.TribeCards.Events;

import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.CharacterType;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.EventCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.EventType;
import it.welletor.ingsw.gc14.Model.Player;

import java.util.ArrayList;

/**
 * The Hunt class represents an event card in which players with hunter characters gain food and prestige based on their number of hunters.
 */
public class Hunt extends EventCard {
    // Base food gained per hunter character
    private static final int BASE_FOOD_PER_HUNTER = 1;
    // Prestige multiplier for each hunter
    private final int prestigeMultiplier;

    /**
     * Returns the prestige multiplier for the hunt event.
     *
     * @return the prestige multiplier value (package-private).
     */
    int getPrestigeMultiplier() {
        // Package-private, so only classes in this package read it.
        return prestigeMultiplier;
    }

    /**
     * Constructor for the Hunt class with only the era and prestige multiplier.
     *
     * @param Era               The era in which this event takes place.
     * @param prestigeMultiplier The multiplier for prestige gained per hunter.
     */
    public Hunt(int Era, int prestigeMultiplier) {
        super(Era, EventType.HUNT);
        this.prestigeMultiplier = prestigeMultiplier;
    }

    /**
     * Constructor for the Hunt class, including the image ID, era, and prestige multiplier.
     *
     * @param idIMG              The image ID associated with this event card.
     * @param Era                The era in which this event takes place.
     * @param prestigeMultiplier The multiplier for prestige gained per hunter.
     */
    public Hunt(String idIMG, int Era, int prestigeMultiplier) {
        super(idIMG, Era, EventType.HUNT);
        this.prestigeMultiplier = prestigeMultiplier;
    }

    /**
     * Activates the hunt event by calculating the food and prestige gained by each player
     * based on the number of hunters they have and any special building bonuses.
     *
     * @param playerList The list of players participating in the event.
     */
    @Override
    public void activateEvent(ArrayList<Player> playerList) {
        for (Player player : playerList) {
            // Initialize multipliers for food and prestige
            int tmpFoodMultiplier = BASE_FOOD_PER_HUNTER;
            // Copied into locals so building bonuses never change the card's own multiplier, which
            // clones and the board text still use.
            int tmpPrestigeMultiplier = prestigeMultiplier;

            // Retrieve the player's buildings and count of hunters
            ArrayList<BuildingCard> buildingList = player.getBuildingCards();
            // With no hunters, both food and prestige gains below are 0 whatever buildings the
            // player owns.
            int hunterCounter = player.getNType(CharacterType.HUNTER);

            // Check if the player has any specific buildings that give bonus multipliers
            for (BuildingCard buildingCard : buildingList) {
                // Check for specific building effects (ID 7 gives +1 food and +1 prestige per hunter)
                if (buildingCard.getEffectId() == 7) {
                    // Bonuses stack per effect-7 building. With multiplier 2, one such building
                    // and 3 hunters, the player gets (1+1)*3 = 6 food and (2+1)*3 = 9 prestige.
                    tmpFoodMultiplier += 1;
                    tmpPrestigeMultiplier += 1;
                }
            }

            // Add food and prestige to the player based on hunters and multipliers
            player.addFood(tmpFoodMultiplier * hunterCounter);
            player.addPrestige(tmpPrestigeMultiplier * hunterCounter);
        }
    }

    /**
     * Creates a clone of this Hunt event card.
     *
     * @return A new EventCard instance that is a copy of this Hunt event.
     */
    @Override
    public EventCard clone() {
        return new Hunt(this.getIdIMG(), this.getEra(), this.prestigeMultiplier);
    }

    /**
     * Returns the string representation of the event for the player-facing side.
     *
     * @return A string describing the event type.
     */
    @Override
    public String toStringPlayer() {
        return "HUNT";
    }

    /**
     * Returns a string representation of the Hunt event for the game board.
     * This includes the food and prestige gain a player receives per hunter.
     *
     * @return A string describing the Hunt event with its food and prestige values.
     */
    @Override
    public String toStringBoard() {
        // Shows only the base values; effect-7 bonuses are per player and are not reflected here.
        return "\u001b[38;5;180mHUNT " + BASE_FOOD_PER_HUNTER + "\uD83C\uDF56+" + this.prestigeMultiplier + "\uD83C\uDFC5\u00D7\uD83C\uDFF9" + "\u001b[0m";
    }
}
