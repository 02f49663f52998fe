/*
 * Describes one main-board slot, picked by a letter from 'A' to 'G'. The constructor fixes how
 * many upper and lower cards it offers, its food and its minimum player count from a built-in
 * table. Equality and hashing use only the letter, so slots act as keys in the slot-to-player map.
 * toStringTUI draws the slot as arrow marks plus food.
 */
package it.welletor.ingsw.gc14.Model;

import java.io.Serializable;

/**
 * Slot of the main board, identified by a letter from A to G.
 *
 */

public class Slot implements Serializable {

    private final char slotId;

    public char getSlotId() {
        return slotId;
    }

    private final int nUpper;

    public int getNUpper() {
        return nUpper;
    }

    /**
     * Not final because it is set to 0 first and then overwritten only for A, D and G, with 5, 3
     * and 4.
     */
    private int nMinPlayer;

    public int getNMinPlayer() {
        return nMinPlayer;
    }

    private final int nLower;

    public int getNLower() {
        return nLower;
    }

    private final int food;

    public int getFood() {
        return food;
    }

    /**
     * Slot constructor,
     * checks for illegal slots, then initializes the slot-specific values
     */
    public Slot(char slotId) throws IllegalArgumentException {
        this.slotId = slotId;
        nMinPlayer = 0;
        // Each accepted branch assigns food, nUpper and nLower exactly once, which the final
        // fields require. For example, 'G' gives 2 upper, 1 lower, no food and a minimum of 4.
        switch (slotId) {

            case 'A' -> {
                this.food = 3;
                this.nUpper = this.nLower = 0;
                this.nMinPlayer = 5;
            }
            case 'B' -> {
                this.food = this.nUpper = 0;
                this.nLower = 1;
            }
            case 'C' -> {
                this.food = this.nLower = 0;
                this.nUpper = 1;
            }
            case 'D' -> {
                this.food = this.nUpper = 0;
                this.nLower = 2;
                this.nMinPlayer = 3;
            }
            case 'E' -> {
                this.food = 0;
                this.nUpper = this.nLower = 1;
            }
            case 'F' -> {
                this.food = this.nLower = 0;
                this.nUpper = 2;
            }
            case 'G' -> {
                this.food = 0;
                this.nLower = 1;
                this.nUpper = 2;
                this.nMinPlayer = 4;
            }
            // Any other character, including lower-case letters, is rejected.
            default -> throw new IllegalArgumentException();
        }
    }

    @Override
    public String toString() {
        return "SlotID: " + getSlotId() +
                "\nNUpper: " + getNUpper() +
                "\nNLower: " + getNLower() +
                "\n" +
                "Food: " + getFood() +
                "\n";
    }

    public String toStringTUI() {

        StringBuilder s = new StringBuilder(" ");
        // For 'G' this builds a space, two up-arrows, then one down-arrow. Max guards against
        // negative counts.
        s.repeat("▲", Math.max(0, this.getNUpper()));
        s.repeat("▼", Math.max(0, this.getNLower()));

        // Only 'A' has food, so only it gets the "+3" suffix and the icon.
        if (this.getFood() != 0)
            s.append("+").append(this.getFood()).append(" \uD83C\uDF56");

        s.append(" ");
        return s.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Slot))
            return false;
        // Comparing only slotId lets a fresh Slot('B') find an entry stored under another
        // Slot('B').
        return this.slotId == ((Slot) obj).slotId;
    }

    @Override
    public int hashCode() {
        return Character.hashCode(slotId);
    }


}
