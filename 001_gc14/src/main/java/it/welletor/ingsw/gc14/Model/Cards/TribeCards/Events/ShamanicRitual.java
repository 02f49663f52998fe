package it.welletor.ingsw.gc14.Model.Cards.TribeCards.Events;

import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.EventCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.EventType;
import it.welletor.ingsw.gc14.Model.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ShamanicRitual class represents an event card in which players gain or lose prestige based on the number of shaman icons they possess.
 * It also interacts with buildings and their bonus capabilities, affecting how prestige is distributed among players.
 */
public class ShamanicRitual extends EventCard {

    // constants :
    private static final int BUILDING5_BONUS_ICONS = 3; // Bonus icons granted by building5

    /**
     * Each player tied for the highest total receives this amount, not just one.
     */
    private final int prestigeToAdd;    // prestige to add to the players with the most icons

    int getPrestigeToAdd() {
        return prestigeToAdd;
    }

    /**
     * Each player tied for the lowest total loses this amount unless they own an effect-2
     * building.
     */
    private final int prestigeToRemove; // prestige to remove from the players with the least icons

    int getPrestigeToRemove() {
        return prestigeToRemove;
    }

    /**
     * Constructor for ShamanicRitual class with no specific image ID.
     *
     * @param Era              The era in which this event card appears.
     * @param prestigeToAdd    The amount of prestige to add to the players with the most icons.
     * @param prestigeToRemove The amount of prestige to remove from the players with the least icons.
     */
    public ShamanicRitual(int Era, int prestigeToAdd, int prestigeToRemove) {
        super(Era, EventType.SHAMANIC_RITUAL);
        this.prestigeToAdd = prestigeToAdd;
        this.prestigeToRemove = prestigeToRemove;
    }

    /**
     * Constructor for ShamanicRitual class with a specific image ID.
     *
     * @param idIMG            The image ID associated with this card.
     * @param Era              The era in which this event card appears.
     * @param prestigeToAdd    The amount of prestige to add to the players with the most icons.
     * @param prestigeToRemove The amount of prestige to remove from the players with the least icons.
     */
    public ShamanicRitual(String idIMG, int Era, int prestigeToAdd, int prestigeToRemove) {
        super(idIMG, Era, EventType.SHAMANIC_RITUAL);
        this.prestigeToAdd = prestigeToAdd;
        this.prestigeToRemove = prestigeToRemove;
    }

    /**
     * This method activates the event, adding prestige to players with the most shaman icons
     * and removing prestige from players with the least icons. It also handles special rules
     * for buildings that affect these outcomes.
     *
     * @param playerList The list of players whose prestige and icons will be modified.
     */
    @Override
    public void activateEvent(ArrayList<Player> playerList) {
        // Map to hold each player's total shaman icons
        Map<Player, Integer> playerMap = new HashMap<>();

        // Calculate each player's total shaman icons and check if they own building5
        for (Player player : playerList) {
            // Total icons are the sum of each shaman's icon value, not the number of shamans.
            int tmpIcons = player.getShamans().stream().mapToInt(sh -> sh.getIcon()).sum();
            // Each effect-5 building counts separately.
            int tmpCount = (int) player.getBuildingCards().stream().filter(b -> b.getEffectId() == 5).count();
            if (tmpCount >= 1) {
                // Icons 2 and 1 plus two effect-5 buildings give 3 + 3*2 = 9.
                tmpIcons += BUILDING5_BONUS_ICONS * tmpCount; // Bonus for building5
            }
            // Keyed by player, so a player listed twice is counted once.
            playerMap.put(player, tmpIcons);
        }

        // Find the players with the most and least icons
        int maxIcon = playerMap.values().stream().mapToInt(Integer::intValue).max().orElse(0);
        // The orElse(0) defaults apply only to an empty list, and then both lists below are empty
        // and nothing changes.
        int minIcon = playerMap.values().stream().mapToInt(Integer::intValue).min().orElse(0);

        // Collect players with the most and least icons
        List<Player> maxIconsPlayer = playerMap.entrySet().stream()
                .filter(e -> e.getValue() == maxIcon)
                .map(Map.Entry::getKey)
                .toList();
        // Comparing the Integer value with an int unboxes it, so ties compare by value. If every
        // player has the same total, each one is in both lists and both gains and loses.
        List<Player> minIconsPlayer = playerMap.entrySet().stream()
                .filter(e -> e.getValue() == minIcon)
                .map(Map.Entry::getKey)
                .toList();

        // Apply prestige changes to players with the most icons
        for (Player player : maxIconsPlayer) {
            // If the player owns building6 and is the only player with max icons, double the prestige added
            if (player.getBuildingCards().stream().anyMatch(b -> b.getEffectId() == 6)
                    && maxIconsPlayer.size() == 1) {
                // Doubling applies only to a sole leader. A tied leader owning building 6 gets the
                // normal amount.
                player.addPrestige(prestigeToAdd * 2);
            } else {
                player.addPrestige(prestigeToAdd);
            }
        }

        // Remove prestige from players with the least icons if they do not own building2
        for (Player player : minIconsPlayer) {
            // If the player doesn't own building2, remove prestige
            if (player.getBuildingCards().stream().noneMatch(b -> b.getEffectId() == 2)) {
                // An effect-2 building exempts its owner entirely, not partially.
                player.removePrestige(prestigeToRemove);
            }
        }
    }

    /**
     * Creates a clone of this event card.
     *
     * @return A new EventCard object that is a copy of this ShamanicRitual event.
     */
    @Override
    public EventCard clone() {
        return new ShamanicRitual(this.getIdIMG(), this.getEra(), this.prestigeToAdd, this.prestigeToRemove);
    }

    /**
     * Returns a string representation of the event type.
     *
     * @return A string representing the event type.
     */
    @Override
    public String toStringPlayer() {
        return "SHAMANIC_RITUAL";
    }

    /**
     * Returns a string representation for the board, showing how many prestige points are added or removed based on the number of shamans.
     *
     * @return A formatted string showing the prestige added to players with the most icons and prestige removed from players with the least icons.
     */
    @Override
    public String toStringBoard() {
        return "\u001b[38;5;180mSHAMANIC_RITUAL \uD83C\uDF1F>:" + prestigeToAdd + " \uD83C\uDF1F<:" + prestigeToRemove + "\u001b[0m";
    }
}
