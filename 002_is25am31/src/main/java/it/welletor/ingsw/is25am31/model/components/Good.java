package it.welletor.ingsw.is25am31.model.components;

/**
 * Represents a type of good with a numeric value
 *
 */
public enum Good {
    /**
     * Red goods, high value
     */
    RED(4),
    /**
     * Yellow goods, medium-high value
     */
    YELLOW(3),
    /**
     * Green goods, medium-low value
     */
    GREEN(2),
    /**
     * Blue goods, low value
     */
    BLUE(1);

    /**
     * The value of the good
     */
    private final int value;

    Good(int value) {
        // This value drives getMaxGoodValue(), so RED (4) always ranks highest and BLUE (1)
        // lowest.
        this.value = value;
    }

    /**
     * Retrieves the numeric value associated with the object
     * <p>
     * This method returns the integer value assigned to the enum constant,
     * representing its priority or rank compared to other enum constants
     * </p>
     *
     * @return the integer value associated with the enum constant
     */
    public int getValue() {
        return value;
    }

    /**
     * Converts a String into a enum constant Good
     * <p>
     * This method performs a matching between accepted string
     * and corresponding enum value. The comparison is done in a case-sensitive
     * way. If the provided string doesn't match any of the accepted enum constants,
     * it generates a RuntimeException signaling an invalid color.
     * </p>
     *
     * @param good The string representing the name of the desired color
     *                It must be one of the following values:
     *                {@code yellow}, {@code red}, {@code green}, {@code blue}
     * @return The Good enum constant associated with the provided string
     * @throws RuntimeException if the string does not match any valid color
     */
    public static Good parseGood(String good) {
        Good requested;
        // Matching is exact and lowercase only, so "Red" or " red" throws. A null argument makes
        // the switch throw NullPointerException.
        switch (good){
            case "yellow"->{
                requested= YELLOW;
            }
            case "red"->{
                requested= RED;
            }
            case "green"->{
                requested= GREEN;
            }
            case  "blue"->{
                requested= BLUE;
            }
            default -> {
                throw new RuntimeException("Invalid color");
            }
        }
        return requested;

    }
}
