package it.welletor.ingsw.gc14.Model.Cards.TribeCards.Events;

import it.welletor.ingsw.gc14.Model.Cards.Building.Effects.Building1;
import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.CharacterType;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.EventCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.EventType;
import it.welletor.ingsw.gc14.Model.Player;

import java.util.ArrayList;

/**
 * The Sustenance class represents an event card in the Tribe series where players may incur a food debt
 * if they do not have enough food for their characters.
 *
 * <p>This class includes methods to calculate the food debt and prestige loss based on the gameplay conditions.
 */
public class Sustenance extends EventCard {
    //constants
    private static final int FOOD_PER_GATHERER = 3; // constant to indicate the number of food per Gatherer
    /**
     * The prestige lost for each unit of food the player cannot pay.
     */
    private final int prestigeDebt; // number of prestige to be given per food debt

    /**
     * Returns the prestige debt per food unit that a player must pay if they cannot
     * sustain their characters.
     *
     * @return the prestige debt per food unit.
     */
    public int getPrestigeDebt() {
        return this.prestigeDebt;
    }

    /**
     * Constructor for Sustenance class.
     *
     * @param Era         The era of the card.
     * @param prestigeDebt The number of prestige points lost per unit of food if a food debt occurs.
     */
    public Sustenance(int Era, int prestigeDebt) {
        super(Era, EventType.SUSTENANCE);
        this.prestigeDebt = prestigeDebt;
    }

    /**
     * Constructor for Sustenance class with an image ID.
     *
     * @param idIMG       The image ID for the card.
     * @param Era         The era of the card.
     * @param prestigeDebt The number of prestige points lost per unit of food if a food debt occurs.
     */
    public Sustenance(String idIMG, int Era, int prestigeDebt) {
        super(idIMG, Era, EventType.SUSTENANCE);
        this.prestigeDebt = prestigeDebt;
    }

    /**
     * Activates the event for all players in the provided list.
     * It calculates the food debt based on the number of characters, gatherers and discounting buildings
     * a player has, and applies any necessary prestige debt if they cannot cover the food cost.
     *
     * @param playerList The list of players to apply the event logic to.
     */
    @Override
    public void activateEvent(ArrayList<Player> playerList) {
        for (Player player : playerList) {
            // Every character costs 1 food; gatherers and building discounts offset this.
            int nChar = player.getTotCharacters();                          // Number of characters the player has
            int nGatherers = player.getNType(CharacterType.GATHERER);       // Number of gatherer characters
            int nCharDiscount = 0;                                          // Food discount for certain building types

            // Check for building1 effect which removes the food cost of the characters of its icon type
            for (BuildingCard b : player.getBuildingCards()) {
                if (b.getEffectId() == 1) {
                    // Assumes every card with effect id 1 is a Building1; another type would throw
                    // ClassCastException. Two such buildings with the same icon count those
                    // characters twice.
                    CharacterType c = ((Building1) b).getIcon();
                    nCharDiscount += player.getNType(c);
                }
            }

            // Calculate food debt
            int foodDebt = nChar - (FOOD_PER_GATHERER * nGatherers + nCharDiscount);

            if (foodDebt <= 0) {
                // A surplus is not turned into food; the player simply owes nothing.
                continue;  // No debt, skip to the next player
            }

            // If the player can cover the debt with their current food, remove it
            if (player.getFoodValue() >= foodDebt) {
                player.removeFood(foodDebt);
            } else {
                // Otherwise, remove all food and deduct prestige for the remaining debt
                foodDebt -= player.getFoodValue();
                player.removeFood(player.getFoodValue());
                player.removePrestige(foodDebt * this.prestigeDebt);
            }
        }
    }

    /**
     * Creates and returns a clone of the current Sustenance event card.
     *
     * @return A new EventCard instance that is a copy of this Sustenance event.
     */
    @Override
    public EventCard clone() {
        return new Sustenance(this.getIdIMG(), this.getEra(), this.prestigeDebt);
    }

    /**
     * Returns a string representation of the event card from the player's perspective.
     *
     * @return A string representing the Sustenance event.
     */
    @Override
    public String toStringPlayer() {
        return "SUSTENANCE";
    }

    /**
     * Returns a string representation of the event card for the game board.
     * This includes the food debt per character and prestige debt.
     *
     * @return A string describing the Sustenance event with its food and prestige debt values.
     */
    @Override
    public String toStringBoard() {
        // The "-1" is fixed text matching the cost of 1 food per character.
        return "\u001b[38;5;180mSUSTENANCE -1\uD83C\uDF56/-" + this.getPrestigeDebt() + "\uD83C\uDFC5" + "\u001b[0m";
    }
}
