package it.welletor.ingsw.is25am31.model.components;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serial;
import java.util.Map;

/**
 * Represents the MainCabin component of the spaceship.
 * <p>
 * The MainCabin is a special component that:
 * <ul>
 *   <li>Is identified by a color (BLUE, GREEN, RED, YELLOW)</li>
 *   <li>Starts with 2 human crew members</li>
 * </ul>
 * </p>
 *
 * @see Color
 * @see Component
 * @see Cabin
 */
public class MainCabin extends Component {

    /**
     * Serial version UID for serialization
     */
    @Serial
    private static final long serialVersionUID = 6748325258851426350L;

    /**
     * The color of the MainCabin (BLUE, GREEN, RED or YELLOW)
     */
    private Color color;

    /**
     * Number of crew members (initially 2)
     */
    private int crewMembers;

    /**
     * Constructor for the {@code MainCabin} class.
     *
     * @param id          unique identifier of the component
     * @param name        name of the component
     * @param connector   map defining the type of connector for each side of the component
     * @param orientation the component's orientation (FRONT, BACK, LEFT or RIGHT)
     * @param color       the color of the main cabin
     */
    public MainCabin(@JsonProperty("id") int id, @JsonProperty("name") String name,
                     @JsonProperty("connector") Map<Side, Connector> connector,
                     @JsonProperty("orientation") Side orientation,
                     @JsonProperty("color") Color color) {
        super(id, name, connector, orientation);
        this.color = color;
        // The main cabin starts full. An addition succeeds only after a crew member has been
        // removed.
        this.crewMembers = 2;
    }

    /**
     * Modifies the number of crew members in the MainCabin.
     * <p>
     * Change returns false if operation is not allowed.
     * </p>
     *
     * @param change the change in the number of crew members
     * @return true if the change was successful, false otherwise
     */
    @Override
    public boolean modifyCrewMembers(int change) {
        // Unlike Cabin, there is no alien case. The count stays within 0 to 2, and a rejected
        // change leaves it untouched.
        int newCount = crewMembers + change;
        if (newCount >= 0 && newCount <= 2) {
            this.crewMembers = newCount;
            return true;
        }
        return false;
    }

    /**
     * Sets the color of the MainCabin.
     *
     * @param color the color to set (BLUE, GREEN, RED or YELLOW)
     */
    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Returns the color of the MainCabin.
     *
     * @return the color of the MainCabin
     */
    public Color getColor() {
        return color;
    }

    /**
     * {@inheritDoc}
     *
     * @return the current number of crew members (0 to 2)
     */
    @Override
    public int getCrewMembers() {
        return this.crewMembers;
    }

    /**
     * Centers a string within a specified width by adding padding spaces
     *
     * @param str   the string to center
     * @param width the total width in characters
     * @return the centered string
     */
    private String center(String str, int width) {
        // The width must be at least the string length, otherwise repeat throws. "MAIN CAB 2/2" is
        // 12 characters, exactly the width used below.
        int pad = width - str.length();
        int padLeft = pad / 2;
        int padRight = pad - padLeft;
        return " ".repeat(padLeft) + str + " ".repeat(padRight);
    }

    /**
     * {@inheritDoc}
     * Displays format: "MAIN CAB x/2"
     */
    @Override
    public String[] getAsciiArt() {

        // This is kept equal to the upper bound checked in modifyCrewMembers().
        int maxCrew = 2;

        String stato = "MAIN CAB " + crewMembers + "/" + maxCrew;

        return new String[] {
                "           ",
                center(stato, 12),
                "           "
        };
    }

}
