package it.welletor.ingsw.is25am31.model.components;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serial;
import java.util.Map;

/**
 * Represents a cabin component that can accommodate crew members
 * and optionally house alien crew members with specific life support modules.
 * <p>
 * A {@code Cabin} can:
 * <ul>
 *   <li>Store up to 2 human crew members</li>
 *   <li>Host one alien crew member</li>
 *   <li>Record whether it has brown or purple alien life support</li>
 * </ul>
 * </p>
 *
 * @see AlienLifeSupport
 * @see AlienColor
 * @see Component
 */
public class Cabin extends Component {

    /**
     * Serial version UID for serialization
     */
    @Serial
    private static final long serialVersionUID = -5960436148188613951L;

    /**
     * Number of human crew members currently in the cabin
     */
    private int crewMembers;

    /**
     * Indicates if this cabin has brown alien life support
     */
    private final boolean hasBrownAlienLifeSupport;

    /**
     * Indicates if this cabin has purple alien life support
     */
    private final boolean hasPurpleAlienLifeSupport;

    /**
     * The color of the alien currently housed in this cabin (if any)
     */
    private AlienColor currentAlien;

    /**
     * Maximum number of human crew members
     */
    private static final int MAX_CREW = 2;

    /**
     * Constructor for the {@code Cabin} class.
     *
     * @param id                the id of the component
     * @param name              the name of the component
     * @param connector         the connectors of the component
     * @param orientation       the orientation of the component
     * @param hasBrownAlienModule indicates if this cabin has brown alien life support
     * @param hasPurpleAlienModule indicates if this cabin has purple alien life support
     */
    public Cabin(@JsonProperty("id") int id, @JsonProperty("name") String name,
                 @JsonProperty("connector") Map<Side, Connector> connector,
                 @JsonProperty("orientation") Side orientation,
                 @JsonProperty("hasBrownAlienLifeSupport") boolean hasBrownAlienModule,
                 @JsonProperty("hasPurpleAlienLifeSupport") boolean hasPurpleAlienModule) {
        super(id, name, connector, orientation);
        // An alien, once added, is counted in crewMembers as one occupant. A cabin therefore holds
        // either 0 to 2 humans or exactly one alien.
        this.crewMembers = 0;
        this.hasBrownAlienLifeSupport = hasBrownAlienModule;
        this.hasPurpleAlienLifeSupport = hasPurpleAlienModule;
        this.currentAlien = AlienColor.NONE;
    }

    /**
     * Adds an alien crew member to this cabin if conditions are met.
     * <p>
     * An alien can only be added if:
     * <ul>
     *   <li>There are no human crew members present</li>
     *   <li>There is no other alien present</li>
     * </ul>
     * Only one alien fit in a cabin
     * </p>
     *
     * @param alien the color of the alien to add
     * @return {@code true} if the alien was successfully added, {@code false} otherwise
     * @see AlienColor
     */
    public boolean addAlien(AlienColor alien) {
        // The life-support flags are not consulted here. This only enforces that the cabin is
        // completely empty.
        if ((crewMembers > 0) || (this.currentAlien != AlienColor.NONE))
            return false;

        currentAlien = alien;
        // The alien takes one crew slot. A cabin with an alien reports getCrewMembers() == 1, and
        // removeAlien() undoes exactly this increment.
        crewMembers = crewMembers + 1;
        return true;
    }

    /**
     * Removes the current alien from this cabin.
     * <p>
     * After removal, the cabin will be empty and can accommodate
     * either human crew members or a new alien (if valid).
     * </p>
     *
     * @return {@code true} if an alien was successfully removed, {@code false} if no alien was present
     */
    public boolean removeAlien() {
        // Clearing the alien also drops the count back to 0, leaving the cabin free for humans or
        // another alien.
        if (this.currentAlien != AlienColor.NONE) {
            currentAlien = AlienColor.NONE;
            crewMembers = crewMembers - 1;
            return true;
        }
        return false;
    }

    /**
     * Modifies the number of human crew members in the cabin.
     * <p>
     * The method automatically validates that the operation is allowed based on the cabin state.
     * If an alien is present, only the removal (change == -1) of 1 crew member is allowed, which
     * will also remove the alien.
     *
     * When no alien is present:
     * - Human crew members can't exceed MAX_CREW (2)
     * - Current crew members count can't go below 0
     * </p>
     *
     * @param change the amount to modify the crew members (-1 for removal, positive for addition)
     * @return {@code true} if the modification was successful, {@code false} otherwise
     * @see #removeAlien()
     */
    @Override
    public boolean modifyCrewMembers(int change){
        // Case 1: Is an alien here?
        if (this.currentAlien != AlienColor.NONE){
            // While an alien is aboard, the only accepted change is -1, which removes the alien.
            // Any other value, including 0, is rejected and leaves the cabin unchanged.
            if (change == -1){
                removeAlien();
                return true;
            } else {
                return false;
            }
        }

        // Case 2: No alien
        int newCount = crewMembers + change;
        // The update is all or nothing. With 1 human, a change of +1 gives 2 and is accepted,
        // while +2 would give 3 and is rejected with the count left at 1.
        if (newCount >= 0 && newCount <= MAX_CREW) {
            this.crewMembers = newCount;
            return true;
        }
        return false;
    }

    /**
     * Indicates if this cabin has brown alien life support installed.
     *
     * @return {@code true} if brown alien life support is installed, {@code false} otherwise
     */
    public boolean hasBrownAlienLifeSupport(){
        return hasBrownAlienLifeSupport;
    }

    /**
     * Indicates if this cabin has purple alien life support installed.
     *
     * @return {@code true} if purple alien life support is installed, {@code false} otherwise
     */
    public boolean hasPurpleAlienLifeSupport(){
        return hasPurpleAlienLifeSupport;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCrewMembers(){
        return crewMembers;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AlienColor getCurrentAlien(){
        return this.currentAlien;
    }

    /**
     * Centers a string within a specified width by adding padding spaces
     *
     * @param str   the string to center
     * @param width the total width in characters
     * @return the centered string
     */
    private String center(String str, int width) {
        // The width must be at least the string length, otherwise repeat throws. For "CABIN B.A."
        // (10 chars) in 11, the pad of 1 goes entirely to the right.
        int pad = width - str.length();
        int padLeft = pad / 2;
        int padRight = pad - padLeft;
        return " ".repeat(padLeft) + str + " ".repeat(padRight);
    }

    /**
     * {@inheritDoc}
     * Displays format: "CABIN x/2" for humans or "CABIN B.A."/"CABIN P.A." for aliens
     */
    @Override
    public String[] getAsciiArt() {
        String stato;

        // An alien is shown by color instead of a count. The "x/2" form appears only when no alien
        // is aboard.
        if (currentAlien == AlienColor.BROWN)
            stato = "CABIN B.A.";
        else if (currentAlien == AlienColor.PURPLE)
            stato = "CABIN P.A.";
        else
            stato = "CABIN " + crewMembers + "/2";


        return new String[] {
                "           ",
                center(stato, 11),
                "           "
        };
    }

}
