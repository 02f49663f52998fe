/*
 * Checks players' requests against the current card and tracks turn progress while its effect is
 * resolved, keeping that progress in static lists and counters shared by every call.
 * preCardContextValidation checks turn order and parameter shape before a card context is set, and
 * postCardContextValidation picks a code by card type. preEffectValidation fills in the dice
 * result before an effect is applied. handleMultiPhaseEffect and isEffectResolved record which
 * players have acted and return codes telling when to advance. The state lasts across cards and
 * games until reset is called.
 */
package it.welletor.ingsw.is25am31.model.cards;

import it.welletor.ingsw.is25am31.model.Game;
import it.welletor.ingsw.is25am31.model.player.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContextValidator {
    /**
     * Ids of players who went through handleMultiPhaseEffect in the current round, with no
     * duplicates; preEffectValidation checks it to stop a second meteor-swarm application in the
     * same round.
     */
    private static final List<Integer> playersAppliedOnce = new ArrayList<>();
    /**
     * Ids of players counted by isEffectResolved, plus planets decliners; when its size reaches
     * the player count, both lists are cleared.
     */
    private static final List<Integer> playersApplied = new ArrayList<>();
    /**
     * Combat zone phase flag: 0 until every player has applied once, then 1 until isEffectResolved
     * sets it back to 0.
     */
    private static int effectCalledCount = 0;
    /**
     * Counts combat zone resolutions, running 1, 2, 3 and then back to 0.
     */
    private static int playerEffectCount = 0;

    public static int getEffectCalledCount() {
        return effectCalledCount;
    }

    /**
     * Because the state is static, progress from an earlier card carries into the next unless this
     * is called.
     */
    public static void reset() {
        playersAppliedOnce.clear();
        playersApplied.clear();
        effectCalledCount = 0;
        playerEffectCount = 0;
    }

    /**
     * Returns 0 when a planets card is declined, 4 when an abandoned card is declined, 1 when it
     * is accepted and passes the card's own check, and 2 in every other case. Each decline also
     * passes the turn first.
     */
    public static int preCardContextValidation(Game model, int playerId, Map<String, Object> parameters) {
        // For example, an abandoned card with accept=false calls passTurn and returns 4, while
        // planets with decline=true returns 0.
        switch (model.getCurrentCard().getType()) {
            case PLANETS:
                // Compares Player references, so the requester must be the very object the game
                // holds as current player.
                if (model.getPlayer(playerId) != model.getCurrentPlayer())
                    throw new RuntimeException("It's not your turn");
                // Boolean.TRUE.equals gives false for a missing or non-Boolean value rather than
                // throwing.
                if (Boolean.TRUE.equals(parameters.get("decline"))) {
                    model.passTurn();
                    // A decliner counts toward the total that isEffectResolved compares with the
                    // number of players.
                    playersApplied.add(playerId);
                    return 0;
                }
                // Only the type of planetIndex is checked, not its range.
                if (!parameters.containsKey("planetIndex") || !(parameters.get("planetIndex") instanceof Integer))
                    throw new IllegalArgumentException("Invalid parameters");
                break;

            case SLAVERS:
            case PIRATES:
            case SMUGGLERS:
                if (model.getPlayer(playerId) != model.getCurrentPlayer())
                    throw new RuntimeException("It's not your turn");
                // falls through: combat zone only needs the coordinate check
            case COMBATZONE:
                // All four coordinates must be Integers, but none is range checked here.
                validateDoubleCoordinates(parameters);
                break;

            case ABANDONED:
                if (model.getPlayer(playerId) != model.getCurrentPlayer())
                    throw new RuntimeException("It's not your turn");
                if (parameters.containsKey("accept") && parameters.get("accept") instanceof Boolean) {
                    // false is autoboxed, so this matches only Boolean.FALSE.
                    if (parameters.get("accept").equals(false)) {
                        model.passTurn();
                        return 4;
                    }
                    // An accept still goes through the card's own check, such as its crew needed.
                    model.getCurrentCard().setCardContext(model.getPlayer(playerId), new Context(parameters));
                    return 1;
                } else throw new IllegalArgumentException("Invalid parameters");

            case METEORSWARM:
                // A dice result of 0 means no roll has been made yet.
                if (model.getDiceResult() == 0)
                    throw new RuntimeException("Dice must be rolled first");

                // Writes into the caller's map, so that map must be mutable.
                parameters.put("diceResult", model.getDiceResult());
                validateDoubleCoordinates(parameters);
                break;
            default:
                break;
        }
        return 2;
    }

    private static void validateDoubleCoordinates(Map<String, Object> parameters) {
        if (!parameters.containsKey("x1")
                || !(parameters.get("x1") instanceof Integer)
                || !parameters.containsKey("x2")
                || !(parameters.get("x2") instanceof Integer)
                || !parameters.containsKey("y1")
                || !(parameters.get("y1") instanceof Integer)
                || !parameters.containsKey("y2")
                || !(parameters.get("y2") instanceof Integer))
            throw new IllegalArgumentException("Invalid parameters");
    }

    public static int postCardContextValidation(Game model) {
        // The five combat-style types give 3, and every other type gives 2.
        return switch (model.getCurrentCard().getType()) {
            case SLAVERS, SMUGGLERS, METEORSWARM, PIRATES, COMBATZONE -> 3;
            default -> 2;
        };
    }

    /**
     * Callers must use the returned map, because a new one may replace the argument, and null can
     * come back for combat zone.
     */
    public static Map<String, Object> preEffectValidation(int playerId, Map<String, Object> parameters, Game model) {
        switch (model.getCurrentCard().getType()) {
            case METEORSWARM:
                if (model.getDiceResult() == 0)
                    throw new RuntimeException("Dice must be rolled first");
                // When diceResult is missing, the map is rebuilt with only the dice entry, so any
                // other entries are dropped.
                if (parameters == null || !parameters.containsKey("diceResult"))
                    parameters = new HashMap<>(Map.of("diceResult", model.getDiceResult()));
                // Refused until handleMultiPhaseEffect clears the list once every player has
                // applied.
                if (playersAppliedOnce.contains(playerId))
                    throw new IllegalStateException("You have to wait until everybody finishes their turn for this effect.");

                break;
            case PIRATES:
                ((PiratesCard) model.getCurrentCard()).setWin(model.getPlayer(playerId));
                if (((PiratesCard) model.getCurrentCard()).isWin()) break;
                // Example: null parameters with dice 4 become {diceResult=4}, and a map holding
                // "shield" gets diceResult added.
                if ((parameters == null && model.getDiceResult() != 0)) {
                    parameters = new HashMap<>();
                    parameters.put("diceResult", model.getDiceResult());
                } else if (parameters != null && parameters.containsKey("shield") && model.getDiceResult() != 0)
                    parameters.put("diceResult", model.getDiceResult());
                if (model.getDiceResult() == 0)
                    throw new RuntimeException("Dice must be rolled first");
                // A non-null map without "shield" still lacks diceResult here and is replaced by
                // one holding only the dice.
                if (parameters == null || !parameters.containsKey("diceResult"))
                    parameters = new HashMap<>(Map.of("diceResult", model.getDiceResult()));
                break;
            case COMBATZONE:
                // A map whose only entry is diceResult is discarded, so the model's value wins:
                // {diceResult=3} with dice 5 becomes {diceResult=5}, and with dice 0 the result is
                // null.
                if (parameters != null && parameters.containsKey("diceResult") && parameters.size() == 1)
                    parameters = null;
                if ((parameters == null && model.getDiceResult() != 0)) {
                    parameters = new HashMap<>();
                    parameters.put("diceResult", model.getDiceResult());
                } else if (parameters != null && parameters.containsKey("shield") && model.getDiceResult() != 0)
                    parameters.put("diceResult", model.getDiceResult());
                break;
        }
        return parameters;
    }

    /**
     * Marks the player as applied once, and returns true only while the combat zone is in its
     * first phase.
     */
    public static boolean handleMultiPhaseEffect(int playerId, Game model) {
        EffectType cardEffect = model.getCurrentCard().getType();
        if (!playersAppliedOnce.contains(playerId))
            playersAppliedOnce.add(playerId);

        switch (cardEffect) {
            case COMBATZONE:
                if (effectCalledCount == 0) {
                    // Once every player has applied, the players are ordered, the card picks the
                    // next player, and the flag moves on, so later calls return false.
                    if (playersAppliedOnce.size() == model.getPlayers().size()) {
                        model.orderPlayers();
                        model.setCurrentPlayer(model.getPlayer(((CombatZoneCard) model.getCurrentCard()).
                                getAllowedPlayer(model.getPlayers())));
                        effectCalledCount++;
                    }
                    return true;
                }
                break;

            case METEORSWARM:
                // After the last player has applied, the dice are cleared and the round list is
                // emptied, so the next meteor needs a new roll and lets everyone apply again.
                if (playersAppliedOnce.size() == model.getPlayers().size()) {
                    model.resetDiceResult();
                    playersAppliedOnce.clear();
                }
                break;
        }
        return false;
    }

    public static int isEffectResolved(int playerId, Game model) {
        EffectType cardEffect = model.getCurrentCard().getType();
        // Combat zone and pirates clear the dice on every call.
        if (cardEffect == EffectType.COMBATZONE || cardEffect == EffectType.PIRATES) model.resetDiceResult();
        if (cardEffect == EffectType.COMBATZONE) {
            // Each combat zone call returns control to the leader and restarts the first phase.
            model.setCurrentPlayer(model.getPlayer(model.getLeader()));
            playerEffectCount++;
            effectCalledCount = 0;
            playersAppliedOnce.clear();
            // Trace: the first call returns 1; the second applies the card to every player with a
            // null context and returns 0, or returns 1 in a test flight; the third returns 2 and
            // resets the count.
            if (playerEffectCount == 3) {
                playerEffectCount = 0;
                return 2;
            } else if (playerEffectCount == 2 && !model.getCurrentCard().isTestFlight()) {
                for (Player player : model.getPlayers())
                    model.applyCardEffect(player, null);
                return 0;
            }
            return 1;
        }

        // A player already counted gets 0 and nothing changes.
        if (!playersApplied.contains(playerId)) {
            playersApplied.add(playerId);
            // For an abandoned card, the first player counted ends the card.
            if (cardEffect == EffectType.ABANDONED) return 2;
            // A win against smugglers, slavers or pirates ends the card without passing the turn.
            if ((cardEffect == EffectType.SMUGGLERS && ((SmugglersCard) model.getCurrentCard()).isWin()) ||
                    (cardEffect == EffectType.SLAVERS && ((SlaversCard) model.getCurrentCard()).isWin()) ||
                    (cardEffect == EffectType.PIRATES && ((PiratesCard) model.getCurrentCard()).isWin()))
                return 2;

            // Example with 3 players: the second player gets passTurn and 1, and the third clears
            // both lists and gets 2.
            if (playersApplied.size() != model.getPlayers().size()) {
                model.passTurn();
                return 1;
            }
            playersApplied.clear();
            playersAppliedOnce.clear();
            return 2;
        }
        return 0;
    }
}
