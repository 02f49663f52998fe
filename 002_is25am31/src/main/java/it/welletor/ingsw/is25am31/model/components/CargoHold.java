package it.welletor.ingsw.is25am31.model.components;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serial;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Represents a cargo hold, component designed to store goods.
 *
 * <p>Can store goods of different types, with specific transport rules
 * depending on whether the cargo hold is "special" or not.</p>
 *
 * @see Component
 * @see Good
 */
public class CargoHold extends Component {

    /**
     * Serial version UID for serialization
     */
    @Serial
    private static final long serialVersionUID = -4824442075088666129L;

    /**
     * Maximum capacity of the cargo hold
     */
    private final int capacity;
    /**
     * Indicates whether this i special. A special cargo hold can transport
     * red good, while a normal cargo hold can not
     */
    private final boolean special;
    /**
     * List of goods currently stored in the cargo hold
     */
    private final List<Good> contains;

    /**
     * Builds a new {@code CargoHold} with the given parameters.
     *
     * @param id          The unique identifier of the component
     * @param name        The name of the component
     * @param connector   Connectors present on each side of the component
     * @param orientation The orientation of the component on the spaceship
     * @param capacity    The maximum number of goods the cargo hold can contain
     * @param special     {@code true} if this is a special cargo hold (can store red goods),
     *                    {@code false} otherwise
     */
    public CargoHold(@JsonProperty("id") int id, @JsonProperty("name") String name,
                     @JsonProperty("connector") Map<Side, Connector> connector,
                     @JsonProperty("orientation") Side orientation,
                     @JsonProperty("capacity") int capacity,
                     @JsonProperty("special") boolean special) {
        super(id, name, connector, orientation);
        this.capacity = capacity;
        this.special = special;
        // The list starts empty and its size is what capacity limits.
        this.contains = new ArrayList<>();
    }

    /**
     * {@inheritDoc}
     *
     * @return The maximum capacity of the cargo hold
     */
    @Override
    public int getCapacity() {
        return capacity;
    }

    /**
     * {@inheritDoc}
     * The good isn't added if the cargo hold is full or if the good is red and
     * the cargo hold is not special.
     *
     * @return True if the good has been added, false otherwise
     */
    @Override
    public boolean addContains(Good good) {
        // The red-good check comes before the capacity check. A red good offered to a normal hold
        // is refused even when there is space.
        if (good == Good.RED && !special) {
            return false;
        }
        if (contains.size() < capacity) {
            contains.add(good);
            return true;
        }
        return false;
    }

    /**
     * List.remove(Object) removes only the first equal element. With [RED, RED], one call leaves
     * [RED].
     */
    @Override
    public boolean removeContains(Good good) {
        return contains.remove(good);
    }

    /**
     * {@inheritDoc}
     *
     * @return The list of goods present in the cargo hold
     */
    @Override
    public List<Good> getContains() {
        // This returns the live internal list, so adding to it directly bypasses the capacity and
        // red-good checks in addContains().
        return contains;
    }

    /**
     * {@inheritDoc}
     * Displays format: "CARGO[_S]-capacity [colors list]"
     */
    @Override
    public String[] getAsciiArt() {
        String tipo = special ? "CARGO_S" : "CARGO";
        String header = tipo + "-" + capacity;

        // Colori delle merci
        List<String> goodsSymbols = contains.stream()
                .map(g -> switch (g) {
                    case RED -> "R";
                    case BLUE -> "B";
                    case GREEN -> "G";
                    case YELLOW -> "Y";
                })
                .collect(Collectors.toList());

        // Empty slots are padded with "-". With capacity 3 holding only RED, the result is
        // "[R,-,-]".
        while (goodsSymbols.size() < capacity) {
            goodsSymbols.add("-");
        }

        String line = header + " [" + String.join(",", goodsSymbols) + "]";

        return new String[]{
                "           ",
                center(line, 17),
                "           "
        };
    }
    private String center(String str, int width) {
        // The width must be at least the string length, otherwise repeat throws. "CARGO_S-3
        // [R,-,-]" is exactly 17 characters.
        int pad = width - str.length();
        int padLeft = pad / 2;
        int padRight = pad - padLeft;
        return " ".repeat(padLeft) + str + " ".repeat(padRight);
    }

    /**
     * {@inheritDoc} Return the higher value of a good present in this cargo hold
     *
     * @return The higher good in this cargo hold, return 0 if the cargo is empty
     */
    @Override
    public int getMaxGoodValue() {
        // For example, [BLUE, YELLOW] gives 3. An empty hold gives 0, which is also the value for
        // components that cannot store goods.
        return contains.stream()
                .mapToInt(Good::getValue)
                .max()
                .orElse(0);
    }


}
