package it.welletor.ingsw.is25am31.model.components;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.Nulls;

import java.io.Serial;
import java.io.Serializable;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Represents the general structure of a component.
 * <p>
 * A component has a connector open on the sides and can have additional properties
 * based on the specific type (engine, cannon, battery, cabin, store component, shield generator).
 * </p>
 *
 * @see Connector
 * @see Side
 */
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        // The JSON "type" property must hold one of these literal names to choose the subclass.
        // Renaming a class does not change them.
        @JsonSubTypes.Type(value = AlienLifeSupport.class, name = "AlienLifeSupport"),
        @JsonSubTypes.Type(value = BatteryComponent.class, name = "BatteryComponent"),
        @JsonSubTypes.Type(value = Cabin.class, name = "Cabin"),
        @JsonSubTypes.Type(value = MainCabin.class, name = "MainCabin"),
        @JsonSubTypes.Type(value = Cannon.class, name = "Cannon"),
        @JsonSubTypes.Type(value = CargoHold.class, name = "CargoHold"),
        @JsonSubTypes.Type(value = Engine.class, name = "Engine"),
        @JsonSubTypes.Type(value = ShieldGenerator.class, name = "ShieldGenerator")
})

public class Component implements Serializable {

    /**
     * Serial version UID for serialization
     */
    @Serial
    private static final long serialVersionUID = -2947971940098052597L;

    /**
     * The unique identifier of the component
     */
    protected int id;

    /**
     * The name of the component
     */
    protected String name;

    /**
     * Map defining the connectors on each side of the component
     */
    @JsonProperty("connector")
    @JsonSetter(nulls = Nulls.AS_EMPTY)
    protected Map<Side, Connector> connector;

    /**
     * The current orientation of the component
     */
    protected Side orientation;

    /**
     * The X coordinate of the component on the ship grid
     */
    protected int x;

    /**
     * The Y coordinate of the component on the ship grid
     */
    protected int y;

    /**
     * Constructor for the {@code Component} class.
     * <p>
     * Initializes the unique identifier, the component's name, the type of connector
     * for each side, and the component's orientation.
     * </p>
     *
     * @param id          the id of the component
     * @param name        the name of the component
     * @param connector   map defining the type of connector for each side of the component (Side -> Connector)
     * @param orientation the component's orientation (Side)
     * @see AlienLifeSupport
     * @see BatteryComponent
     * @see Cabin
     * @see MainCabin
     * @see Cannon
     * @see CargoHold
     * @see Engine
     * @see ShieldGenerator
     */
    @JsonCreator
    public Component(@JsonProperty("id") int id, @JsonProperty("name") String name,
                     @JsonProperty("connector") Map<Side, Connector> connector,
                     @JsonProperty("orientation") Side orientation) {
        this.id = id;
        this.name = name;
        // The map is stored as given, not copied, so later changes by the caller show up in this
        // component.
        this.connector = connector;
        this.orientation = orientation;
    }

    /**
     * Returns the name of the component.
     *
     * @return the name of the component
     */
    public String getName() {
        return this.name;
    }

    /**
     * Modifies the orientation of the component.
     * <p>
     * Rotates the connectors according to the given side:
     * <ul>
     *   <li>RIGHT: the front connector becomes right, the right connector becomes back, etc.</li>
     *   <li>BACK: the front connector becomes back, the right connector becomes left, etc.</li>
     *   <li>LEFT: the front connector becomes left, the left connector becomes back, etc.</li>
     *   <li>FRONT: doesn't modify the connectors</li>
     * </ul>
     * The orientation and the shield orientation then advance by the same number of steps.
     * </p>
     *
     * @param newOrientation the new orientation of the component ({@link Side})
     */
    public void modifyOrientation(Side newOrientation) {
        // The connectors are rotated clockwise by the requested amount. With FRONT=CANNON,
        // RIGHT=SINGLE, BACK=NONE and LEFT=DOUBLE, RIGHT gives FRONT=DOUBLE, RIGHT=CANNON,
        // BACK=SINGLE and LEFT=NONE.
        Map<Side, Connector> newConnector = new EnumMap<>(Side.class);
        switch (newOrientation) {
            case RIGHT -> {
                newConnector.put(Side.RIGHT, connector.get(Side.FRONT));
                newConnector.put(Side.BACK, connector.get(Side.RIGHT));
                newConnector.put(Side.LEFT, connector.get(Side.BACK));
                newConnector.put(Side.FRONT, connector.get(Side.LEFT));
            }
            case BACK -> {
                newConnector.put(Side.RIGHT, connector.get(Side.LEFT));
                newConnector.put(Side.BACK, connector.get(Side.FRONT));
                newConnector.put(Side.LEFT, connector.get(Side.RIGHT));
                newConnector.put(Side.FRONT, connector.get(Side.BACK));
            }
            case LEFT -> {
                newConnector.put(Side.RIGHT, connector.get(Side.BACK));
                newConnector.put(Side.BACK, connector.get(Side.LEFT));
                newConnector.put(Side.LEFT, connector.get(Side.FRONT));
                newConnector.put(Side.FRONT, connector.get(Side.RIGHT));
            }
            // FRONT keeps the existing map object itself rather than building a new one.
            default -> newConnector = this.connector;
        }
        this.connector = newConnector;

        // The orientation advances as many steps in Side declaration order as newOrientation's
        // ordinal, the same quarter turns as the connectors, so BACK turns RIGHT into LEFT.
        this.orientation = Side.values()[(this.orientation.ordinal() + newOrientation.ordinal()) % Side.values().length];
        // This must run after the orientation changes. It is a no-op except in ShieldGenerator,
        // where it rotates the shield one step per quarter turn.
        for (int i = 0; i < newOrientation.ordinal(); i++)
            setOrientationShield();
    }

    /**
     * Returns the current orientation of the component.
     *
     * @return the orientation of the component ({@link Side})
     */
    public Side getOrientation() {
        return orientation;
    }

    /**
     * Returns the X coordinate of the component.
     *
     * @return the X coordinate
     */
    public int getX() {
        return x;
    }

    /**
     * Returns the Y coordinate of the component.
     *
     * @return the Y coordinate
     */
    public int getY() {
        return y;
    }

    /**
     * Sets the X coordinate of the component.
     *
     * @param x the X coordinate to set
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * Sets the Y coordinate of the component.
     *
     * @param y the Y coordinate to set
     */
    public void setY(int y) {
        this.y = y;
    }

    /**
     * Returns the unique identifier of the component.
     *
     * @return the component's id
     */
    public int getId() {
        return id;
    }

    /**
     * Returns the connector for a specific side of the component.
     *
     * @param side the side from which to get the connector
     * @return the connector of the specified side
     */
    public Connector getConnector(Side side) {
        // This returns null for a side missing from the map.
        return connector.get(side);
    }

    /**
     * Returns a copy of the connector map
     * <p>
     * Returns a defensive copy of the internal connector map to prevent external modifications.
     * </p>
     *
     * @return a copy of the connector map for all sides
     */
    public Map<Side, Connector> getConnectors() {
        // Building an EnumMap from a plain Map throws IllegalArgumentException when that map is
        // empty. A component with no connector entries cannot use this.
        return new EnumMap<>(connector);
    }

    /**
     * Modifies the number of crew members in the component.
     * <p>
     * This method is used for certain types of components (Cabin) to manage
     * the crew members. For other components,
     * it returns false by default.
     * </p>
     *
     * @param change the change to apply to the number of crew members
     * @return true if the change was successful, false otherwise
     * @see Cabin#modifyCrewMembers(int)
     */
    @JsonIgnore
    public boolean modifyCrewMembers(int change) {
        // The default refuses all changes. Only Cabin and MainCabin accept crew.
        return false;
    }

    /**
     * Returns the number of crew members in the component.
     * <p>
     * This method is overridden for certain types of components (Cabin)
     * to return the number of humanCrewMembers. For other components, the default
     * value is -1.
     * </p>
     *
     * @return the number of crew members present, -1 for other types
     * @see Cabin#getCrewMembers()
     */
    @JsonIgnore
    public int getCrewMembers() {
        // -1 tells non-cabins apart from an empty cabin, which returns 0. Sums over components
        // must skip negative values.
        return -1;
    }

    /**
     * Calculates the propulsion power of the component.
     * <p>
     * This method is overridden for Engines, it returns the calculated propulsion power, for other components
     * it return 0 as default value.
     * </p>
     *
     * @return the calculated propulsion power for engines, 0 for other components
     * @see Engine#calculateThrust()
     */
    @JsonIgnore
    public int calculateThrust() {
        return 0;
    }

    /**
     * Calculates the firepower of the component.
     * <p>
     * This method is overridden for Cannons, it returns the calculated fire power, for other components
     * it return 0 as default value.
     * </p>
     *
     * @return the calculated firePower of the cannon, 0 for other components
     * @see Cannon#calculateFirePower()
     */
    @JsonIgnore
    public double calculateFirePower() {
        // A double is used because a single cannon not facing front contributes 0.5.
        return 0f;
    }

    /**
     * Returns the current alien in the component
     * <p>
     * This method is overridden for Cabins, it returns the alien color, if there's no alien,
     * it returns AlienColor.NONE or in other components
     * </p>
     *
     * @return the current alien in the component, AlienColor.NONE otherwise
     * @see Cabin#getCurrentAlien()
     * @see AlienColor
     */
    @JsonIgnore
    public AlienColor getCurrentAlien() {
        return AlienColor.NONE;
    }

    /**
     * Removes a good from the component's contents.
     * <p>
     * This method is overridden for Cargo, it removes the first instance of
     * the given good stored in the cargoHold. For other components, the default value is false
     * </p>
     *
     * @param good the good to remove
     * @return true if the good was present and has been removed, false otherwise. False for other components
     * @see CargoHold#removeContains(Good)
     * @see Good
     */
    @JsonIgnore
    public boolean removeContains(Good good) {
        return false;
    }

    /**
     * Returns the power of the component
     * <p>
     * This method is overridden for Cannons, returning their power.
     * For other components it return 0 as default value.
     * </p>
     *
     * @return power for cannons, 0 for other components
     * @see Cannon#getPower()
     */
    @JsonIgnore
    public int getPower() {
        return 0;
    }

    /**
     * Returns the sides protected by the component's shield
     * <p>
     * This method is overridden for Shield Generator, it returns a shield
     * value that represents which sides are protected. For other components,
     * it returns null.
     * </p>
     *
     * @return the protected shield sides, or null for other components
     * @see ShieldGenerator#protectedSides()
     * @see OrientationShield
     */
    @JsonIgnore
    public OrientationShield protectedSides() {
        // Callers must null-check, since only ShieldGenerator returns a value.
        return null;
    }

    /**
     * Indicates whether an active component has been activated or not
     * <p>
     * This method is overridden for Cannons, Engines and Shield Generators in order to check
     * if they were activated.
     * For other components, a runtime exception is thrown
     * </p>
     *
     * @return true if the object has been activated, false otherwise
     * @throws RuntimeException for components which don't have active/inactive status
     * @see Cannon#isActive()
     * @see Engine#isActive()
     */
    @JsonIgnore
    public boolean isActive() {
        // This throws instead of returning false, so callers must only ask components that
        // override it.
        throw new RuntimeException("No active or inactive status for this component");
    }

    /**
     * Activates the component.
     * <p>
     * This method is overridden for active components (Cannons or Engines that are not single cannons
     * or single engines). For other components, a runtime exception is thrown.
     * </p>
     *
     * @throws RuntimeException for components which don't support activation
     * @see Cannon#activate()
     * @see Engine#activate()
     */
    @JsonIgnore
    public void activate() {
        throw new RuntimeException("No active or inactive status for this component");
    }

    /**
     * Modifies the energy capacity using a change
     * <p>
     * This method is overridden for batteries, it uses a change and update the
     * capacity value.
     * For other components, no action is performed
     * </p>
     *
     * @param change the capacity change value to apply
     * @see BatteryComponent#modifyCapacity(int)
     */
    @JsonIgnore
    public void modifyCapacity(int change) {
    }

    /**
     * Returns the capacity of the component.
     *
     * @return the capacity of the component, 0 for components without capacity
     * @see CargoHold#getCapacity()
     * @see BatteryComponent#getCapacity()
     */
    @JsonIgnore
    public int getCapacity() {
        return 0;
    }

    /**
     * Adds a good to the content of the component
     * <p>
     * This method is overridden for cargoHolds, it adds a good to storage.
     * For other components, no action is performed and false is returned.
     * </p>
     *
     * @param good the good to add to the content
     * @return true if the good has been added, false otherwise
     * @see CargoHold#addContains(Good)
     * @see Good
     */
    @JsonIgnore
    public boolean addContains(Good good) {
        return false;
    }

    /**
     * Returns the complete list of goods currently stored within the component.
     *
     * @return a list of all goods present in the component, or null if the component does not support goods storage
     * @see CargoHold#getContains()
     * @see Good
     */
    @JsonIgnore
    public List<Good> getContains() {
        // This returns null, not an empty list, for components without storage.
        return null;
    }

    /**
     * Configures and sets the orientation shield of the component
     * <p>
     * This method is overridden for Shield Generator, it sets the protected
     * sides of its orientation. For other components don't perform any action
     * </p>
     *
     * @see ShieldGenerator#setOrientationShield()
     * @see OrientationShield
     */
    @JsonIgnore
    public void setOrientationShield() {
    }

    /**
     * Retrieves the current configuration of the orientation shield
     * <p>
     * This method is overridden for Shields Generator and returns
     * the shield related to its orientation. For other components,
     * it returns null
     * </p>
     *
     * @return the orientation shield configuration, or null if shields are not supported
     * @see ShieldGenerator#getOrientationShield()
     * @see OrientationShield
     */
    @JsonIgnore
    public OrientationShield getOrientationShield() {
        return null;
    }

    /**
     * Returns the higher good present in the component
     * <p>
     * This method is overridden for cargoHolds, returning the
     * highest value of good stored in it. If the cargoHold is empty
     * it return 0.
     * For other component it return 0 as default
     * </p>
     *
     * @return the maximum value of goods in the component, 0 for other components
     * @see CargoHold#getMaxGoodValue()
     * @see Good#getValue()
     */
    public int getMaxGoodValue() {
        return 0;
    }

    /**
     * Generates an ASCII art representation for this structural component
     *
     * @return an array of strings forming the component's ASCII art
     */
    @JsonIgnore
    public String[] getAsciiArt() {
        return new String[]{
                "                ",
                " STRUCTURAL M.  ",
                "                "
        };
    }

    /**
     * Indicates whether this component is an AlienLifeSupport
     *
     * @return true if the component is an alien life support module
     * @see AlienLifeSupport#isAlienLifeSupport()
     */
    public boolean isAlienLifeSupport() {
        // This is true for structural alien modules too. Combine it with isAlienStructural() to
        // know whether an alien is actually supported.
        return false;
    }

    /**
     * Returns the color of the alien supported by this component
     *
     * @return the alien's color or AlienColor.NONE if not applicable
     * @see AlienLifeSupport#getAlienColor()
     * @see AlienColor
     */
    public AlienColor getAlienColor() {
        return AlienColor.NONE;
    }

    /**
     * Indicates whether this component is an alien structural
     *
     * @return true if the component is an alien structural module
     * @see AlienLifeSupport#isAlienStructural()
     */
    public boolean isAlienStructural() {
        return false;
    }
}
