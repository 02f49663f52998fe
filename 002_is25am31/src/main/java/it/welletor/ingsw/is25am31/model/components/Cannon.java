package it.welletor.ingsw.is25am31.model.components;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serial;
import java.util.Map;

/**
 * Represents a cannon component.
 * <p>
 * Cannons can be of single power or double power. Double cannons must be activated
 * before use and lose the active status once their fire power has been calculated.
 * </p>
 *
 * @see Component
 */
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
public class Cannon extends Component {

    /**
     * Serial version UID for serialization
     */
    @Serial
    private static final long serialVersionUID = -8990841057375227834L;

    /**
     * The activation status of the cannon:
     * <ul>
     *   <li>For double cannons:</li>
     *     <ul>
     *       <li>{@code true} if the cannon is ready to fire</li>
     *       <li>{@code false} if the cannon has already fired this turn</li>
     *     </ul>
     *   <li>For single cannons:</li>
     *     <ul>
     *       <li>Always {@code true} (no activation required)</li>
     *     </ul>
     * </ul>
     */
    private boolean active;

    /**
     * The base power of the cannon:
     * <ul>
     *   <li>{@code 1} for single cannon</li>
     *   <li>{@code 2} for double cannon</li>
     * </ul>
     */
    private int power;

    /**
     * Constructor for the {@code Cannon} class.
     *
     * @param id          the id of the cannon
     * @param name        the name of the cannon
     * @param connector   the connectors of the cannon
     * @param orientation the orientation of the cannon
     * @param power       the power of the cannon (1 or 2)
     */
    public Cannon(@JsonProperty("id") int id, @JsonProperty("name") String name,
                  @JsonProperty("connector") Map<Side, Connector> connector,
                  @JsonProperty("orientation") Side orientation,
                  @JsonProperty("power") int power) {
        super(id, name, connector, orientation);
        this.power = power;
        // Single cannons are permanently active. Double cannons start inactive and must be
        // activated before they contribute fire power.
        this.active = (power == 1);
    }

    /**
     * Checks if the cannon is active.
     *
     * @return {@code true} if the cannon is active, {@code false} if disabled
     */
    @Override
    public boolean isActive() {
        return active;
    }

    /**
     * Activates the cannon if it supports it (double cannon).
     * <p>
     * For double cannons, this method sets the cannon to active state.
     * For single cannons, this operation is not supported and will throw an exception.
     * </p>
     *
     * @throws RuntimeException if called on a single cannon (no active/inactive status)
     */
    @Override
    public void activate() {
        // Activation is valid only for double cannons. Callers must check getPower() first or
        // handle the exception.
        if (this.power == 1)
            throw new RuntimeException("No active or inactive status for single-power cannons");

        active = true;
    }

    /**
     * Calculates the fire power of this cannon based on its power and front connector.
     * <p>
     * Calculation details:
     * <ul>
     *   <li>For single cannons (power == 1):</li>
     *     <ul>
     *       <li>Returns 1.0 if the front connector is a cannon connector</li>
     *       <li>Returns 0.5 otherwise</li>
     *     </ul>
     *   <li>For double cannons (power == 2):</li>
     *     <ul>
     *       <li>Returns 2.0 if the cannon is active and the front connector is a cannon connector</li>
     *       <li>Returns 1.0 if the cannon is active but the front connector is not a cannon connector</li>
     *       <li>Returns 0.0 if the cannon is inactive</li>
     *       <li>Sets an active cannon as inactive after the calculation</li>
     *     </ul>
     * </ul>
     * </p>
     *
     * @return the calculated fire power based on cannon type, connector and state
     * @see #getConnector(Side)
     */
    @Override
    public double calculateFirePower(){
        // Only the FRONT connector matters, so after modifyOrientation() rotates the connectors
        // the result can change. A single cannon pointing elsewhere counts half, which is why the
        // return type is double.
        if (this.power == 1){
            if (getConnector(Side.FRONT) == Connector.CANNON){
                return 1;
            } else {
                return 0.5;
            }
        } else{
            // An inactive double cannon contributes 0 and stays inactive.
            if (!isActive()){
                return 0;
            } else {
                if (getConnector(Side.FRONT) == Connector.CANNON){
                    // The activation is consumed by this call. A second call without activate()
                    // returns 0, so fire power must be computed once per use.
                    active = false;
                    return 2;
                } else{
                    active = false;
                    return 1;
                }
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPower(){
        return power;
    }

    /**
     * Centers a string within a specified width by adding padding spaces
     *
     * @param str   the string to center
     * @param width the total width in characters
     * @return the centered string
     */
    private String center(String str, int width) {
        // The width must be at least the string length, otherwise repeat throws. "^CANNON++^" is
        // 10 characters, so in 11 it gets one trailing space.
        int pad = width - str.length();
        int padLeft = pad / 2;
        int padRight = pad - padLeft;
        return " ".repeat(padLeft) + str + " ".repeat(padRight);
    }

    /**
     * {@inheritDoc}
     * Displays format: directional arrows with "CANNON" or "CANNON++" label
     */
    @Override
    public String[] getAsciiArt() {
        String label = power == 2 ? "CANNON++" : "CANNON";
        // The switch covers all four Side constants, so adding a constant to Side breaks
        // compilation here until a case is added.
        String content = switch (orientation) {
            case FRONT -> "^" + label + "^";
            case BACK -> "v" + label + "v";
            case LEFT -> "<" + label;
            case RIGHT -> label + ">";
        };
        return new String[] {
                "           ",
                center(content, 11),
                "           "
        };
    }

}
