package it.welletor.ingsw.is25am31.model.components;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serial;
import java.util.Map;

/**
 * Represents a battery component that stores energy capacity.
 * <p>
 * The battery can have varying capacity levels (1, 2, 3, ...) and the current
 * capacity can be modified during gameplay. The capacity represents the energy
 * reserves that can be used by other components.
 * </p>
 *
 * @see Component
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY
)
public class BatteryComponent extends Component {

    /**
     * Serial version UID for serialization
     */
    @Serial
    private static final long serialVersionUID = -2017834389267165486L;

    /**
     * Maximum capacity of the battery
     */
    private final int maxCapacity;

    /**
     * Current capacity of the battery
     */
    private int capacity;

    /**
     * Constructor for the {@code BatteryComponent} class
     *
     * @param id          unique identifier of the component
     * @param name        name of the component
     * @param connector   map defining the component's connectors for each side
     * @param orientation orientation of the component (FRONT, BACK, LEFT or RIGHT)
     * @param maxCapacity maximum capacity of the battery
     */
    public BatteryComponent(@JsonProperty("id") int id, @JsonProperty("name") String name,
                            @JsonProperty("connector") Map<Side, Connector> connector,
                            @JsonProperty("orientation") Side orientation,
                            @JsonProperty("capacity") int maxCapacity) {
        // The JSON "capacity" value is the maximum. The battery is built full, with the current
        // capacity equal to that maximum.
        super(id, name, connector, orientation);
        this.maxCapacity = maxCapacity;
        this.capacity = maxCapacity;
    }

    /**
     * Modifies the current capacity of the battery by a specified amount
     *
     * @param change the amount to modify the capacity (positive to increase, negative to decrease)
     * @throws IllegalArgumentException if the new capacity exceeds maxCapacity
     */
    @Override
    public void modifyCapacity(int change) {
        // Only the upper bound is checked. A negative change is applied without a lower-bound
        // check, so callers must not draw more than getCapacity().
        if (this.capacity + change > this.maxCapacity) {
            throw new IllegalArgumentException("Capacity exceeds max capacity");
        }
        this.capacity += change;
    }

    /**
     * Returns the current capacity of the battery
     *
     * @return the current capacity
     */
    @Override
    public int getCapacity() {
        return this.capacity;
    }

    /**
     * Returns the maximum capacity of the battery
     *
     * @return the maximum capacity
     */
    public int getMaxCapacity(){ return this.maxCapacity; }

    /**
     * Centers a string within a specified width by adding padding spaces
     *
     * @param str   the string to center
     * @param width the total width in characters
     * @return the centered string
     */
    private String center(String str, int width) {
        // The width must be at least the string length. A negative pad makes String.repeat throw
        // IllegalArgumentException. With a pad of 3, one space goes left and two go right.
        int pad = width - str.length();
        int padLeft = pad / 2;
        int padRight = pad - padLeft;
        return " ".repeat(padLeft) + str + " ".repeat(padRight);
    }

    /**
     * {@inheritDoc}
     * Displays format: "BATTERY {current}/{max}" (e.g., "BATTERY 8/10")
     */
    @Override
    public String[] getAsciiArt() {
        // For example, 2 of 3 gives "BATTERY 2/3", 11 characters, so it fills the width exactly
        // with no padding.
        String stato = "BATTERY " + capacity + "/" + maxCapacity;
        return new String[] {
                "           ",
                center(stato, 11),
                "           "
        };
    }

}
