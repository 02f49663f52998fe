package it.welletor.ingsw.is25am31.model.components;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serial;
import java.util.Map;

/**
 * Represents an alien life support module that can host specific alien types.
 * <p>
 * This component can be placed on Cabins to enable them to support specific alien crew members
 * (either {@link AlienColor#BROWN} or {@link AlienColor#PURPLE}). It can also be marked as
 * structural, in which case it functions as a regular structural component with no life support
 * capabilities.
 * </p>
 * <p>
 * By default, the module is configured for a specific alien color, but can be converted to
 * a structural component using {@link #setAsStructural()}.
 * </p>
 *
 * @see Cabin
 * @see AlienColor
 * @see Component
 */
public class AlienLifeSupport extends Component{

    /**
     * Serial version UID for serialization
     */
    @Serial
    private static final long serialVersionUID = -3965470497925054011L;

    /**
     * The alien color this module supports (BROWN or PURPLE)
     */
    private AlienColor color;

    /**
     * Flag indicating whether this module is structural (no alien support)
     */
    private boolean isStructural;

    /**
     * Constructor for the {@code AlienLifeSupport} class
     *
     * @param id          unique identifier of the component
     * @param name        name of the component
     * @param connector   map defining the component's connectors for each side
     * @param orientation orientation of the component (FRONT, BACK, LEFT or RIGHT)
     * @param color       the alien color this module supports (BROWN or PURPLE)
     */
    public AlienLifeSupport(@JsonProperty("id") int id, @JsonProperty("name") String name,
                            @JsonProperty("connector") Map<Side, Connector> connector,
                            @JsonProperty("orientation") Side orientation,
                            @JsonProperty("color") AlienColor color){
        // The module starts out supporting its given color. Only setAsStructural() turns it
        // structural, and that cannot be undone.
        super(id, name, connector, orientation);
        this.color = color;
        this.isStructural = false;
    }

    /**
     * Marks this module as structural (non-functional for life support)
     */
    public void setAsStructural(){
        // Once structural, the color is null rather than AlienColor.NONE, so getAlienColor()
        // returns null from then on.
        this.isStructural = true;
        this.color = null;
    }

    /**
     * Checks if this module is structural
     *
     * @return true if the module is structural, false otherwise
     */
    public boolean isStructural(){ return this.isStructural; }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getAsciiArt() {
        // A structural module has no color and is drawn as a plain structural component.
        if (this.isStructural) return super.getAsciiArt();
        // Any color other than BROWN is rendered as "P".
        return new String[]{
                "            ",
                "ALIEN LIFE " + (this.color.equals(AlienColor.BROWN) ? "B" : "P"),
                "            "
        };
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAlienLifeSupport() {
        // This stays true after setAsStructural(). Callers that need to tell the two apart must
        // also check isAlienStructural().
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AlienColor getAlienColor() {
        return this.color;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAlienStructural() {
        return this.isStructural;
    }
}
