package it.welletor.ingsw.is25am31.model.components;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serial;
import java.util.Map;

/**
 * Represents a shield generator, responsible for protecting surrounding components.
 *
 * <p>The shield can be activated to protect two adjacent sides of the player's ship.
 * The protection orientation is determined by {@link OrientationShield}.</p>
 *
 * <p>The shield can be modified and activated during gameplay.
 * When activated, it remains active until the next use —
 * after which it must be reactivated before being used again.</p>
 * @see Component
 */
public class ShieldGenerator extends Component {

    /**
     * Serial version UID for serialization
     */
    @Serial
    private static final long serialVersionUID = 4957423055727884300L;

    /**
     * Current orientation for shield protection
     */
    private OrientationShield orientationShield;
    /**
     * The activation status of the shield generator:
     * <ul>
     *   <li>{@code true} if the shield is ready to be used</li>
     *   <li>{@code false} if the shield is not active or has already been used</li>
     * </ul>
     */
    private boolean active;

    /**
     * Builds a new shield generator with the given parameters.
     *
     * @param id                The unique identifier of the component
     * @param name              The name of the component
     * @param connector         The connectors present on each side of the component
     * @param orientation       The orientation of the component on the spaceship
     * @param orientationShield The initial orientation of the shield protection
     */
    public ShieldGenerator(@JsonProperty("id") int id, @JsonProperty("name")String name,
                           @JsonProperty("connector") Map<Side, Connector> connector,
                           @JsonProperty("orientation") Side orientation,
                           @JsonProperty("OrientationShield") OrientationShield orientationShield){
        super(id, name, connector, orientation);
        this.orientationShield = orientationShield;
        // Unlike single cannons and engines, a shield always starts inactive and needs activate()
        // before it protects.
        this.active = false;
    }

    /**
     * Returns the current protected side
     *
     * @return the side(s) currently protected by the shield
     */
    @Override
    public OrientationShield protectedSides(){ return this.orientationShield; }

    /**
     * Checks if the shield is active.
     * <ul>
     *   <li>If it's active, return true and deactivate it</li>
     *   <li>If it's not active, return false</li>
     * </ul>
     * @return true if the shield is active
     */
    @Override
    public boolean isActive(){
        // Reading this consumes the activation. It returns true once, then false until activate()
        // is called again, so callers must query it only once per use.
        if (!this.active)
            return false;

        this.active = false;
        return true;
    }

    /**
     * Set the {@code active} flag to true
     */
    @Override
    public void activate() { this.active = true; }

     /**
      * {@inheritDoc} <br>
      * Modifies the orientation shield based on the next orientation side of the
      * component
     */
    @Override
    public void setOrientationShield(){
        // This advances one step in declaration order, UPRIGHT to DOWNRIGHT to DOWNLEFT to UPLEFT
        // and back to UPRIGHT, matching one clockwise step of the orientation. The shield
        // orientation must be non-null.
        this.orientationShield = OrientationShield.values()[(orientationShield.ordinal() + 1) % OrientationShield.values().length];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OrientationShield getOrientationShield(){
        return this.orientationShield;
    }

    /**
     * {@inheritDoc}
     * We show the protected sides based on the orientation side:
     * <ul>
     *     <li>If the orientation is FRONT, the front and right sides are shown</li>
     *     <li>If the orientation is LEFT, the left and front sides are shown</li>
     *     <li>If the orientation is BACK, the left and back sides are shown</li>
     *     <li>If the orientation is RIGHT, the back and right sides are shown</li>
     * </ul>
     */
    @Override
    public String[] getAsciiArt() {
        String line;
        switch (orientation) {
            // The arrows follow the component orientation rather than orientationShield. A shield
            // built with an orientationShield that does not match its orientation can show
            // different sides from protectedSides().
            case FRONT -> line = "^> SHIELD";
            case LEFT -> line = "<^ SHIELD";
            case BACK -> line = "SHIELD <v";
            case RIGHT -> line = "SHIELD v>";
            default -> line = "SHIELD";
        }

        return new String[]{
                "           ",
                center(line, 11),
                "           "
        };
    }

    /**
     * Centers a string within a specified width by adding spaces on both sides
     * <p>
     * This method ensures the given text remains at the center of its container,
     * distributing the padding spaces as evenly as possible. If the number of missing spaces
     * is odd, the right side receives the extra space
     * </p>
     *
     * @param text the string to center
     * @param width the total length within which the text will be centered
     * @return the centered string wrapped with appropriate spacing, or the original text
     * if its length is not smaller than the specified width
     */
    public static String center(String text, int width) {
        int padding = width - text.length();
        // Unlike the private helpers in the other components, a string at least as wide as the
        // width is returned unchanged instead of throwing.
        if (padding <= 0) return text;
        int padStart = padding / 2;
        int padEnd = padding - padStart;
        return " ".repeat(padStart) + text + " ".repeat(padEnd);
    }

}
