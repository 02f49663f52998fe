package it.welletor.ingsw.is25am31.model.player;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.welletor.ingsw.is25am31.model.cards.Size;
import it.welletor.ingsw.is25am31.model.components.AlienColor;
import it.welletor.ingsw.is25am31.model.components.Cabin;
import it.welletor.ingsw.is25am31.model.components.Color;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.components.Connector;
import it.welletor.ingsw.is25am31.model.components.Good;
import it.welletor.ingsw.is25am31.model.components.MainCabin;
import it.welletor.ingsw.is25am31.model.components.OrientationShield;
import it.welletor.ingsw.is25am31.model.components.Side;
import it.welletor.ingsw.is25am31.model.gameboard.Gameboard;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.IntStream;

/**
 * Jackson binds the fields directly and ignores every getter and setter, so derived values such as
 * getEnginePower are never written to JSON; unknown JSON properties are skipped when reading.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonIdentityInfo(generator = ObjectIdGenerators.PropertyGenerator.class, property = "id")

public class Ship implements Serializable {
    private static final long serialVersionUID = 6473586165244113651L;

    /**
     * Parts fixed on the ship, main cabin included; reserve-cell parts are kept out of it, and
     * every sum such as crew, thrust, fire power, goods and batteries walks this list, not the
     * grid.
     */
    private final List<Component> components;
    /**
     * Collects every part discarded by hits and by validation, in removal order; nothing in this
     * class reads it back.
     */
    private final List<Component> componentsRemoved;
    /**
     * Slots by index: 0 holds the part parked at grid cell (0,5), 1 the one at (0,6); an empty
     * slot is null so the other keeps its position.
     */
    private final List<Component> reservedComponents;
    private final Component[][] grid;
    /**
     * True where a part may be placed; each placement sets its cell false and each removal sets it
     * back to true.
     */
    private boolean[][] usableSlot;
    /**
     * Only its level is read: it picks the slot file and turns on the adjacent-cannon rule for
     * large meteors at level 2.
     */
    private Gameboard gameboard;


    /**
     * Builds an empty ship with no gameboard: no main cabin, every slot false and an empty reserve
     * list, so addComponent rejects every cell.
     */
    public Ship() {
        this.usableSlot = new boolean[5][7];
        this.grid = new Component[5][7];
        this.components = new ArrayList<>();
        this.componentsRemoved = new ArrayList<>();
        this.reservedComponents= new LinkedList<>();
    }

    /**
     * Reads the mask directly, so an index outside the array throws ArrayIndexOutOfBoundsException
     * rather than the RuntimeException used by getComponent.
     */
    public boolean getUsableSlot(int line, int column) {
        return usableSlot[line][column];
    }

    /**
     * Sets up a level ship: the main cabin at the centre cell (2,3) and, for levels 1 and 2, the
     * slot mask read from a classpath JSON file.
     */
    public Ship(Gameboard gameboard) {
        this.gameboard = gameboard;
        this.grid = new Component[5][7];
        this.components = new ArrayList<>();
        this.componentsRemoved= new ArrayList<>();
        this.usableSlot = new boolean[5][7];
        this.reservedComponents = new ArrayList<>();
        // Two null placeholders let addComponent call set(0) and set(1) for the reserve cells
        // without adding entries first.
        this.reservedComponents.add(null);
        this.reservedComponents.add(null);



        // All four sides universal, so the main cabin joins any neighbour side that formConnection
        // accepts against UNIVERSAL.
        Map<Side, Connector> sideMap = new HashMap<>();
        sideMap.put(Side.FRONT, Connector.UNIVERSAL);
        sideMap.put(Side.BACK, Connector.UNIVERSAL);
        sideMap.put(Side.LEFT, Connector.UNIVERSAL);
        sideMap.put(Side.RIGHT, Connector.UNIVERSAL);

        // Placed straight into the grid and components, bypassing addComponent, so the mask value
        // loaded below is not checked for this cell.
        this.grid[2][3] = new MainCabin(0, "MainCabin", sideMap, Side.FRONT, null);
        this.grid[2][3].setX(2);
        this.grid[2][3].setY(3);
        components.add(grid[2][3]);



        // Any other level keeps the all-false mask, so no cell can take a part.
        if (gameboard.getLevel() == 1 || gameboard.getLevel() == 2) {
            ObjectMapper mapper = new ObjectMapper();

            String fileName = gameboard.getLevel() == 1
                    ? "usableSlotLevel1.json"
                    : "usableSlotLevel2.json";

            try (InputStream is = Ship.class.getClassLoader().getResourceAsStream(fileName)) {
                // getResourceAsStream returns null for a missing resource, which is turned into an
                // unchecked error here.
                if (is == null) throw new RuntimeException("File JSON not in resources: " + fileName);
                // Replaces the whole mask with the file's array; its shape comes from the file
                // while grid stays 5 by 7.
                usableSlot = mapper.readValue(is, boolean[][].class);

            } catch (IOException e) {
                // Read or parse failures are rethrown unchecked, so constructing the ship fails.
                throw new RuntimeException(e);
            }

        }
    }

    /**
     * Returns the live array, so writes through it change the ship without updating usableSlot or
     * components.
     */
    public Component[][] getGrid() {
        return grid;
    }

    /**
     * Returns the live list; adding or removing through it bypasses the grid and the mask.
     */
    public List<Component> getComponents() {
        return components;
    }

    /**
     * Validates in order: both cells occupied, the second a BatteryComponent, the first a Cannon;
     * only then is one battery charge spent.
     */
    public void activateCannon (int x1, int y1, int x2, int y2){
        if(getComponent(x1, y1) == null || getComponent(x2, y2) == null ){
            throw new RuntimeException("One or more selected spots contain no components");
        }

        // The battery check runs before the cannon check, so a call with both cells wrong reports
        // the battery error.
        Component battery = getComponent(x2, y2);
        if(!battery.getName().equals("BatteryComponent")){
            throw new RuntimeException("Selected component is not a battery");
        }

        Component cannon = getComponent(x1, y1);
        if(!cannon.getName().equals("Cannon")){
            throw new RuntimeException("Selected component is not a cannon");
        }

        removeBattery(x2, y2);
        // If activation throws, the spent charge is given back and the exception is swallowed, so
        // the caller sees no error and the battery count ends unchanged.
        try {
            cannon.activate();
        } catch (Exception e) {
            battery.modifyCapacity(1);
        }
    }

    /**
     * Same sequence as activateCannon with an Engine in the first cell: both cells checked, names
     * checked, one charge spent, refunded if activation throws.
     */
    public void activateEngine (int x1, int y1, int x2, int y2){
        if(getComponent(x1, y1) == null || getComponent(x2, y2) == null ){
            throw new RuntimeException("One or more selected spots contain no components");
        }

        Component battery = getComponent(x2, y2);
        if(!battery.getName().equals("BatteryComponent")){
            throw new RuntimeException("Selected component is not a battery");
        }

        Component engine = getComponent(x1, y1);
        if(!engine.getName().equals("Engine")){
            throw new RuntimeException("Selected component is not an engine");
        }

        removeBattery(x2, y2);
        try {
            engine.activate();
        } catch (Exception e) {
            battery.modifyCapacity(1);
        }
    }

    /**
     * Same sequence as activateCannon with a ShieldGenerator in the first cell; a failed
     * activation refunds the charge and raises nothing.
     */
    public void activateShield (int x1, int y1, int x2, int y2){
        if(getComponent(x1, y1) == null || getComponent(x2, y2) == null ){
            throw new RuntimeException("One or more selected spots contain no components");
        }

        Component battery = getComponent(x2, y2);
        if(!battery.getName().equals("BatteryComponent")){
            throw new RuntimeException("Selected component is not a battery");
        }

        Component shield = getComponent(x1, y1);
        if(!shield.getName().equals("ShieldGenerator")){
            throw new RuntimeException("Selected component is not a Shield");
        }

        removeBattery(x2, y2);
        try {
            shield.activate();
        } catch (Exception e) {
            battery.modifyCapacity(1);
        }
    }



    /**
     * Casts whatever sits at (2,3) to MainCabin, so the main cabin must still be in its centre
     * cell.
     */
    public void setColor(Color color) {
        ((MainCabin) getComponent(2, 3)).setColor(color);
    }

    public boolean addComponent(int line, int column, Component component) {
        try {
            if (!usableSlot[line][column]) {
                throw new RuntimeException("Invalid position");
            }
        } catch (IndexOutOfBoundsException e) {
            throw new RuntimeException("Invalid position");
        }
        // Column 5 maps to reserve index 0 and column 6 to index 1; the cell turns unusable, so a
        // second part cannot be parked on it while the first stays.
        if (line == 0 && (column == 5 || column == 6)) {
            component.setX(line);
            component.setY(column);
            grid[line][column] = component;
            usableSlot[line][column] = false;
            if (column == 5) {
                reservedComponents.set(0,component);
            }else{
                reservedComponents.set(1,component);
            }
        } else {
            component.setX(line);
            component.setY(column);
            components.add(component);
            grid[line][column] = component;
            usableSlot[line][column] = false;
            // Skipped when the list is empty or both slots are null, so a ship with nothing
            // reserved does no id search.
            if (!reservedComponents.isEmpty() && (reservedComponents.getFirst() != null || reservedComponents.getLast() != null)) {
                if (reservedComponents.stream().filter(Objects::nonNull).
                        anyMatch(x -> x.getId() == component.getId())){
                    // c'è uno dei componenti riservati che è uguale a quello componente che sto piazzando
                    Component c = reservedComponents.stream().filter(Objects::nonNull).filter(y -> y.getId() == component.getId()).findFirst().get();
                    // The reserve cells are matched by id, not by position, because the placed
                    // part already carries the new line and column set above.
                    if (grid[0][5] != null && grid[0][5].getId() == c.getId()) {
                        usableSlot[0][5] = true;
                        grid[0][5] = null;
                    }
                    if (grid[0][6] != null && grid[0][6].getId() == c.getId()) {
                        usableSlot[0][6] = true;
                        grid[0][6] = null;
                    }
                    // Finds the slot to null; the match found above guarantees an index here.
                    int index = IntStream.range(0, reservedComponents.size())
                            .filter(i -> reservedComponents.get(i) != null && reservedComponents.get(i).getId() == component.getId())
                            .findFirst()
                            .orElse(-1); // ritorna -1 se non trovato
                    reservedComponents.set(index, null);
                }
            }
        }
        return true;
    }

    /**
     * Index 0 is the part parked at (0,5), index 1 the one at (0,6); null means that slot is
     * empty. validateShipNextPhase removes entries from the list, after which these indices may no
     * longer exist.
     */
    public Component getReservedComponent(int index) {
        return reservedComponents.get(index);
    }

    /**
     * Returns the live list; its positions carry meaning, since addComponent writes reserve parts
     * by index 0 and 1.
     */
    public List<Component> getReservedComponentsList() {
        return reservedComponents;
    }

    /**
     * Counts parts named exactly Cabin hosting an alien of the given color; the main cabin is
     * named MainCabin, so it never counts, and reserve parts are not in components.
     */
    public int getAlienCount(AlienColor color) {
        int count = 0;
        for (Component comp : components) {
            if (comp.getName().equals("Cabin") && !comp.getName().equals("MainCabin")) {
                Cabin cabin = (Cabin) comp;
                if (cabin.getCurrentAlien() == color) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Moves the reserved component stored at (x,y) to (line,column), adds it to components and
     * frees its reserve cell, nulling its entry so the list keeps its two places. It throws when
     * the target cell is not usable or no reserved component sits at (x,y).
     */
    public boolean addComponentFromShip(int line, int column, int x, int y) {
        ListIterator<Component> iterator = reservedComponents.listIterator();
        // An out-of-range target line or column throws ArrayIndexOutOfBoundsException here rather
        // than the invalid-position error.
        if (usableSlot[line][column]) {
            while (iterator.hasNext()) {
                Component component = iterator.next();
                // The reserved part is found by its stored position, which addComponent set to its
                // reserve cell, so x must be 0 and y 5 or 6 to match.
                if (component != null && component.getX() == x && component.getY() == y) {
                    grid[x][y] = null;
                    usableSlot[x][y] = true;
                    component.setX(line);
                    component.setY(column);
                    components.add(component);
                    grid[line][column] = component;
                    usableSlot[line][column] = false;
                    iterator.set(null);
                    return true;
                }
            }
        }
        throw new RuntimeException("invalid position");
    }

    /**
     * Undoes only the most recent placement: the part at the cell must be the same object as the
     * last entry of components, so reserve parts can never be removed this way. Success returns
     * false; any other part, or an empty cell while the list has entries, throws. An empty list
     * makes getLast throw NoSuchElementException.
     */
    public boolean removeComponent(int line, int column) {
        if (components.getLast() == getComponent(line, column)) {
            components.removeLast();
            grid[line][column] = null;
            usableSlot[line][column] = true;
            return false;
        }
        throw new RuntimeException("invalid removed component");
    }

    /**
     * Turns an out-of-range index into a RuntimeException; an empty cell in range returns null.
     */
    public Component getComponent(int line, int column) {
        try {
            return grid[line][column];
        } catch (IndexOutOfBoundsException e) {
            throw new RuntimeException("Invalid position");
        }
    }

    public int getExposedConnectors() {
        int exposedConnectors = 0;
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                if (grid[i][j] != null) {
                    // BACK faces the next line down (i + 1), FRONT the line above, RIGHT column j
                    // + 1 and LEFT column j - 1; every neighbour check in this class uses this
                    // mapping.
                    if ((i == grid.length-1 || grid[i + 1][j] == null) && grid[i][j].getConnector(Side.BACK) != Connector.NONE
                            && grid[i][j].getConnector(Side.BACK) != Connector.ENGINE && grid[i][j].getConnector(Side.BACK) != Connector.CANNON)
                        exposedConnectors++;
                    if ((i == 0 || grid[i - 1][j] == null) && grid[i][j].getConnector(Side.FRONT) != Connector.NONE
                            && grid[i][j].getConnector(Side.FRONT) != Connector.ENGINE && grid[i][j].getConnector(Side.FRONT) != Connector.CANNON)
                        exposedConnectors++;
                    if ((j == grid[i].length-1 || grid[i][j + 1] == null) && grid[i][j].getConnector(Side.RIGHT) != Connector.NONE
                            && grid[i][j].getConnector(Side.RIGHT) != Connector.ENGINE && grid[i][j].getConnector(Side.RIGHT) != Connector.CANNON)
                        exposedConnectors++;
                    if ((j == 0 || grid[i][j - 1] == null) && grid[i][j].getConnector(Side.LEFT) != Connector.NONE
                            && grid[i][j].getConnector(Side.LEFT) != Connector.ENGINE && grid[i][j].getConnector(Side.LEFT) != Connector.CANNON)
                        exposedConnectors++;
                }
            }
        }
        return exposedConnectors;
    }

    public int getCrewNumber() {
        int crewNumber = 0;
        for (Component comp : components) {
            // A value of -1 is treated as zero, so such parts add nothing to the crew.
            crewNumber += comp.getCrewMembers() == -1 ? 0 : comp.getCrewMembers();
        }
        return crewNumber;
    }

    /**
     * Same sum limited to parts whose current alien is NONE, so a cabin hosting an alien adds none
     * of its crew.
     */
    public int getCrewNumberWithoutAlien() {
        int crewNumber = 0;
        for (Component comp : components) {
            if (comp.getCurrentAlien() == AlienColor.NONE) {
                crewNumber += comp.getCrewMembers() == -1 ? 0 : comp.getCrewMembers();
            }
        }
        return crewNumber;
    }

    /**
     * Each part hosting a BROWN alien adds 2, but only when the summed thrust is above zero.
     * Example: thrust 3 with one brown alien gives 5; thrust 0 with two brown aliens stays 0.
     */
    public int getEnginePower() {
        int enginePower = 0;
        int alienCount  = 0;
        for (Component comp : components) {
            if(comp.getCurrentAlien().equals(AlienColor.BROWN)){
                alienCount++;
            }
            enginePower += comp.calculateThrust();
        }
        if(enginePower > 0){
            enginePower += alienCount * 2;
        }
        return enginePower;
    }

    /**
     * Fire power is a double; each PURPLE alien adds 2 only when the base sum is above zero, so a
     * base of 1.5 with one purple alien gives 3.5.
     */
    public double getCannonPower() {
        double cannonPower = 0;
        int alienCount = 0;
        for (Component comp : components) {
            if(comp.getCurrentAlien().equals(AlienColor.PURPLE)){
                alienCount++;
            }
            cannonPower += comp.calculateFirePower();
        }
        if(cannonPower > 0){
            cannonPower += alienCount * 2;
        }
        return cannonPower;
    }

    /**
     * Adds the size of each CargoHold's contents; null or empty contents add nothing, and parts
     * with other names are ignored.
     */
    public int getGoodCount() {
        int goodCount = 0;
        for (Component comp : components) {
            if (comp.getName().equals("CargoHold") ) {
                if(comp.getContains() != null && !comp.getContains().isEmpty()){
                    goodCount += comp.getContains().size();
                }
            }
        }
        return goodCount;
    }

    /**
     * Sums the positive capacities of BatteryComponent parts; zero or negative capacities add
     * nothing.
     */
    public int getBatteryCount() {
        int batteryCount = 0;
        for (Component comp : components) {
            if (comp.getName().equals("BatteryComponent") ) {
                if(comp.getCapacity()>0 ){
                    batteryCount += comp.getCapacity();
                }
            }
        }
        return batteryCount;
    }

    /**
     * Highest good value reported by any part in components; it starts at 0, so zero or negative
     * values all give 0. removeGoods uses it to make high-value goods go first.
     */
    private int getMaxGoodValue() {
        int maxGoodValue = 0;
        for (Component comp : components) {
            if (comp.getMaxGoodValue() > maxGoodValue) {
                maxGoodValue = comp.getMaxGoodValue();
            }
        }
        return maxGoodValue;
    }

    /**
     * Removal passes three gates: the cell must hold a CargoHold, no part may hold a good worth
     * more than the one requested, and the requested color must come first in the order RED,
     * YELLOW, GREEN, BLUE among colors present anywhere on the ship. With no goods aboard it
     * returns quietly. Example: one yellow and two blue aboard, asking for BLUE throws because
     * yellow is still present.
     */
    public void removeGoods(int line, int column, Good good) {
        if (getComponent(line, column) == null) {
            throw new RuntimeException("Selected spot contains no components");
        }

        if(!getComponent(line,column).getName().equals("CargoHold")){
            throw new RuntimeException("Selected component is not a cargo hold");
        }

        // Compared against the ship-wide maximum, not the chosen hold's, so a lower-value good is
        // refused while a higher one sits in any hold.
        if(getMaxGoodValue()>good.getValue() ){
            throw new RuntimeException("You have to remove goods in order of value");
        }

        int red=0;
        int green=0;
        int blue=0;
        int yellow=0;

        // Counts by color across every cargo hold; these ship-wide counts, not the target hold's
        // own contents, decide which color may be removed.
        List< Component> cargoHold = ( components.stream().filter(component1 -> component1.getName().equals("CargoHold"))).toList();
        // Walks components rather than the grid, so a hold parked in a reserve cell is never
        // matched.
        ListIterator<Component> iterator = components.listIterator();
        for (Component component : cargoHold) {
            if(!component.getContains().isEmpty()){
                for(Good goods : component.getContains()) {
                    if (goods.equals(Good.RED )) {
                        red++;
                    } else {
                        if (goods.equals(Good.GREEN )) {
                            green++;
                        } else {
                            if (goods.equals(Good.BLUE )) {
                                blue++;
                            } else {
                                if (goods.equals(Good.YELLOW )) {
                                    yellow++;
                                }
                            }
                        }
                    }
                }
            }
        }

        // With no goods anywhere the call returns without error and removes nothing.
        if(red==0 && green==0 && blue==0 && yellow==0){
            return;
        }

        // Only the part at (line, column) named CargoHold is touched; if none matches, the loop
        // ends with nothing removed or thrown.
        while (iterator.hasNext()) {
            Component comp = iterator.next();
            if (comp.getX() == line && comp.getY() == column && comp.getName().equals("CargoHold")) {



                // RED may go whenever red is aboard; each lower color needs every color before it
                // in this chain to be absent ship-wide. A false result from removeContains also
                // throws.
                if (good.equals(Good.RED) && red != 0) {
                    boolean removed= comp.removeContains(good);
                    if(!removed) {
                        throw new RuntimeException("non è presente la merce in questione");
                    }
                }else{
                    if (good.equals(Good.YELLOW) && yellow != 0 && red==0) {
                        boolean removed= comp.removeContains(good);
                        if(!removed) {
                            throw new RuntimeException("non è presente la merce in questione");
                        }
                    }else{
                        if (good.equals(Good.GREEN) && green != 0 && red==0 && yellow==0) {
                            boolean removed= comp.removeContains(good);
                            if(!removed) {
                                throw new RuntimeException("non è presente la merce in questione");
                            }
                        }else{
                            if (good.equals(Good.BLUE) && blue != 0 && red==0 && green==0 && yellow==0) {
                                boolean removed= comp.removeContains(good);
                                if(!removed) {
                                    throw new RuntimeException("non è presente la merce in questione");
                                }
                            } else {
                                throw new RuntimeException("non è presente la merce in questione");
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Spends one charge with modifyCapacity(-1) after checking the cell holds a BatteryComponent
     * with capacity above zero; the activate methods call it before activating and refund on
     * failure.
     */
    public void removeBattery(int line, int column) {
        Component comp = getComponent(line, column);
        if (comp == null) {
            throw new RuntimeException("Selected spot contains no components");
        }
        if(!comp.getName().equals("BatteryComponent")){
            throw new RuntimeException("Selected component is not a battery");
        }
        if(comp.getCapacity()<= 0){
            throw new RuntimeException("There are no batteries to remove");
        }

        comp.modifyCapacity(-1);

    }

    public void hitByCannon(int x, Side side, Size size ){

        if((side == Side.FRONT || side == Side.BACK) && (x<4 || x>10) ) return;
        if((side == Side.RIGHT || side == Side.LEFT) && (x<5 || x>9) ) return;

        if(side == Side.FRONT || side == Side.BACK) x=x-4;
        else if(side == Side.RIGHT || side == Side.LEFT)x=x-5;


        switch(size){
            case SMALL -> {
                switch(side){
                    case  FRONT -> { // top
                        for(int i=0; i<grid.length; i++){
                            if(grid[i][x]!=null){
                                // Any active ShieldGenerator facing UPLEFT or UPRIGHT anywhere on
                                // the ship guards the whole front; only the first part met is
                                // considered, protected or not.
                                if(components.stream().filter(component -> component.getName().equals("ShieldGenerator") ).
                                        noneMatch(comp -> ((comp.protectedSides() == OrientationShield.UPLEFT ||
                                                comp.protectedSides() == OrientationShield.UPRIGHT) && comp.isActive())) ){
                                    componentsRemoved.add(grid[i][x]);
                                    components.remove(grid[i][x]);
                                    usableSlot[i][x] = true;
                                    grid[i][x] = null;
                                    // Revalidating right after the loss discards reserve parts and
                                    // any parts cut off from the main component.
                                    validateShipNextPhase();
                                }
                                return;
                            }
                        }
                    }

                    case BACK -> { // bottom
                        for(int i=grid.length-1; i>=0; i--){
                            if(grid[i][x]!=null){
                                // BACK shots scan the column from the last line upwards and need a
                                // shield facing DOWNRIGHT or DOWNLEFT.
                                if(components.stream().filter(component -> component.getName().equals("ShieldGenerator") ).
                                        noneMatch(comp -> ((comp.protectedSides() == OrientationShield.DOWNRIGHT ||
                                                comp.protectedSides() == OrientationShield.DOWNLEFT) && comp.isActive())) ){
                                    componentsRemoved.add(grid[i][x]);
                                    components.remove(grid[i][x]);
                                    usableSlot[i][x] = true;
                                    grid[i][x] = null;
                                    validateShipNextPhase();
                                }
                                return;
                            }
                        }
                    }
                    // LEFT shots use x as a line and scan it from column 0; RIGHT shots scan from
                    // the last column, each with the shield pair covering that side.
                    case LEFT -> {// left
                        for(int i=0; i<grid[x].length; i++){
                            if(grid[x][i]!=null) {
                                if (components.stream().filter(component -> component.getName().equals("ShieldGenerator")).
                                        noneMatch(comp -> ((comp.protectedSides() == OrientationShield.UPLEFT ||
                                                comp.protectedSides() == OrientationShield.DOWNLEFT) && comp.isActive()))) {
                                    componentsRemoved.add(grid[x][i]);
                                    components.remove(grid[x][i]);
                                    usableSlot[x][i] = true;
                                    grid[x][i] = null;
                                    validateShipNextPhase();
                                }
                                return;
                            }
                        }
                    }
                    case  RIGHT -> { // right
                        for(int i=grid[x].length-1; i>=0; i--){
                            if(grid[x][i]!=null){
                                if(components.stream().filter(component -> component.getName().equals("ShieldGenerator") ).
                                        noneMatch(comp -> ((comp.protectedSides() == OrientationShield.UPRIGHT ||
                                                comp.protectedSides() == OrientationShield.DOWNRIGHT) && comp.isActive())) ){
                                    componentsRemoved.add(grid[x][i]);
                                    components.remove(grid[x][i]);
                                    usableSlot[x][i] = true;
                                    grid[x][i] = null;
                                    validateShipNextPhase();
                                }
                                return;
                            }
                        }
                    }
                }
            }
            // Shields play no part for large shots: FRONT and LEFT go to frontLeft, BACK and RIGHT
            // to backRight.
            case LARGE -> {
                switch (side){
                    case FRONT, LEFT -> frontLeft(x, side);
                    case BACK, RIGHT -> backRight(x, side);
                }
            }
        }
    }

    /**
     * Removes the first part met from the top of column x or from the start of line x with no
     * protection check, then revalidates; an empty column or line changes nothing.
     */
    private void frontLeft(int x, Side side){
        if(side == Side.FRONT){
            int gridLength = grid.length;
            for(int i=0; i<gridLength; i++){
                if(grid[i][x]!=null){
                    componentsRemoved.add(grid[i][x]);
                    components.remove(grid[i][x]);
                    usableSlot[i][x] = true;
                    grid[i][x] = null;

                    validateShipNextPhase();
                    return;
                }
            }
        }
        if(side == Side.LEFT){
            int gridLength = grid[x].length;
            for(int i=0; i<gridLength; i++){
                if(grid[x][i]!=null){
                    componentsRemoved.add(grid[x][i]);
                    components.remove(grid[x][i]);
                    usableSlot[x][i] = true;
                    grid[x][i] = null;
                    validateShipNextPhase();
                    return;
                }
            }
        }

    }

    /**
     * Mirror of frontLeft: BACK scans column x from the bottom, RIGHT scans line x from the last
     * column.
     */
    private void backRight(int x, Side side){
        if(side == Side.BACK ){
            int gridLength = grid.length;
            for(int i=gridLength-1; i>=0; i--){
                if(grid[i][x]!=null){
                    componentsRemoved.add(grid[i][x]);
                    components.remove(grid[i][x]);
                    usableSlot[i][x] = true;
                    grid[i][x] = null;
                    validateShipNextPhase();
                    return;
                }
            }
        }
        if(side == Side.RIGHT){
            int gridLength = grid[x].length;
            for(int i=gridLength-1; i>=0; i--){
                if(grid[x][i]!=null){
                    componentsRemoved.add(grid[x][i]);
                    components.remove(grid[x][i]);
                    usableSlot[x][i] = true;
                    grid[x][i] = null;
                    validateShipNextPhase();
                    return;
                }
            }
        }
    }

    /**
     * Uses the same 4 to 10 and 5 to 9 ranges and offsets as hitByCannon. Small meteors are handed
     * the two shield orientations covering the struck side; large meteors go to largeMeteorFL or
     * largeMeteorBR, which check cannons instead.
     */
    public void hitByMeteor(int x, Side side, Size size ){

        if((side == Side.FRONT || side == Side.BACK) && (x<4 || x>10) ) return;
        if((side == Side.RIGHT || side == Side.LEFT) && (x<5 || x>9) ) return;

        if(side == Side.FRONT || side == Side.BACK) x=x-4;
        else if(side == Side.RIGHT || side == Side.LEFT)x=x-5;

        switch(size){
            case SMALL -> {
                switch(side){
                    case  FRONT -> { // top
                        // gridLength also tells the helper the direction: grid.length, 5, means a
                        // column scan and grid[x].length, 7, a line scan.
                        smallMeteorFL(x, grid.length, OrientationShield.UPLEFT, OrientationShield.UPRIGHT);
                    }

                    case BACK -> { // bottom
                        smallMeteorBR(x, grid.length, OrientationShield.DOWNLEFT, OrientationShield.DOWNRIGHT);
                    }
                    case LEFT -> {// left
                        smallMeteorFL(x, grid[x].length, OrientationShield.DOWNLEFT, OrientationShield.UPLEFT);
                    }
                    case  RIGHT -> { // right
                        smallMeteorBR(x, grid[x].length, OrientationShield.DOWNRIGHT, OrientationShield.UPRIGHT);
                    }
                }
            }
            case LARGE -> {
                switch (side){
                    case FRONT:
                        largeMeteorFL(x, Side.FRONT);
                        break;
                    case BACK:
                        largeMeteorBR(x, Side.BACK);
                        break;
                    case LEFT:
                        largeMeteorFL(x, Side.LEFT);
                        break;
                    case RIGHT:
                        largeMeteorBR(x, Side.RIGHT);
                        break;
                }
            }
        }
    }

    private void smallMeteorFL(int x, int gridLength, OrientationShield orientationShield, OrientationShield orientationShield2){
        Component comp = null;
        Side side= null;
        for(int i=0; i<gridLength; i++){
            // The direction depends on the lengths differing, 5 lines against 7 columns; equal
            // lengths would always pick the column scan.
            if(gridLength==grid.length){
                comp= grid[i][x];
                side= Side.FRONT;
            }else {
                if (gridLength == grid[x].length){
                    comp = grid[x][i];
                    side= Side.LEFT;
                }
            }
            if(comp!=null){
                if(comp.getConnector(side) == Connector.NONE) return;

                if (comp.getConnector(side) == Connector.NONE || !components.stream().
                        filter(component -> component.getName().equals("ShieldGenerator")).
                        noneMatch(component -> ((component.protectedSides() == orientationShield
                                || component.protectedSides() == orientationShield2) && component.isActive()))) {
                    return;
                }
                // comp was read from this cell in the same iteration, so the identity test only
                // confirms which scan produced it.
                if (side == Side.FRONT && comp == grid[i][x]) {
                    components.remove(grid[i][x]);
                    componentsRemoved.add(grid[i][x]);
                    usableSlot[i][x] = true;
                    grid[i][x] = null;
                    validateShipNextPhase();
                    return;
                }
                if (comp == grid[x][i]) {
                    components.remove(grid[x][i]);
                    componentsRemoved.add(grid[x][i]);
                    usableSlot[x][i] = true;
                    grid[x][i] = null;
                    validateShipNextPhase();
                    return;
                }
            }
        }
    }

    /**
     * Mirror of smallMeteorFL scanning from the back or right end, with BACK or RIGHT as the
     * struck side.
     */
    private void smallMeteorBR(int x, int gridLength, OrientationShield orientationShield, OrientationShield orientationShield2){
        Component comp = null;
        Side side= null;
        for(int i=gridLength-1; i>=0; i--){
            if(gridLength==grid.length){
                comp= grid[i][x];
                side= Side.BACK;
            }else {
                if (gridLength == grid[x].length){
                    comp = grid[x][i];
                    side= Side.RIGHT;
                }
            }
            if(comp!=null) {

                if(comp.getConnector(side) == Connector.NONE) return;

                if (comp.getConnector(side) == Connector.NONE || !components.stream().
                        filter(component -> component.getName().equals("ShieldGenerator")).
                        noneMatch(component -> ((component.protectedSides() == orientationShield
                                || component.protectedSides() == orientationShield2)  && component.isActive()))) {
                    return;
                }
                if (side == Side.BACK && comp == grid[i][x]) {
                    components.remove(grid[i][x]);
                    componentsRemoved.add(grid[i][x]);
                    usableSlot[i][x] = true;
                    grid[i][x] = null;
                    validateShipNextPhase();
                    return;
                }
                if (comp == grid[x][i]) {
                    components.remove(grid[x][i]);
                    componentsRemoved.add(grid[x][i]);
                    usableSlot[x][i] = true;
                    grid[x][i] = null;
                    validateShipNextPhase();
                    return;
                }
            }
        }
    }

    /**
     * A large meteor from the front is stopped by any Cannon in column x whose FRONT connector is
     * CANNON and which is active or has power 1; otherwise the first part from the top is
     * destroyed. From the left the cannon must be on line x, and at level 2 a qualifying
     * LEFT-facing cannon on an adjacent line also stops it.
     */
    private void largeMeteorFL(int x, Side side){
        if(side == Side.FRONT){
            if (components.stream().
                    filter(component -> component.getName().equals("Cannon") && component.getConnector(side) == Connector.CANNON && component.getY() == x).
                    noneMatch(component -> (component.isActive() || component.getPower() == 1))) {
                int gridLength = grid.length;
                for (int i = 0; i < gridLength; i++) {
                    if (grid[i][x] != null) {
                        components.remove(grid[i][x]);
                        componentsRemoved.add(grid[i][x]);
                        usableSlot[i][x] = true;
                        grid[i][x] = null;
                        validateShipNextPhase();
                        return;

                    }
                }
            }
        }else{
            if(side == Side.LEFT){
                if (components.stream().
                        filter(component -> component.getName().equals("Cannon") && component.getConnector(side) == Connector.CANNON && component.getX() == x).
                        noneMatch(component -> (component.isActive() || component.getPower() == 1))) {
                    // Adjacent lines count only at level 2; the FRONT branch above has no such
                    // neighbour check.
                    if (gameboard.getLevel() == 2 && components.stream().
                            filter(component -> component.getName().equals("Cannon") && component.getConnector(side) == Connector.CANNON
                                    && (component.getX() == x + 1 || component.getX() == x - 1)).
                            anyMatch(component -> (component.isActive() || component.getPower() == 1))) {
                        return;
                    }
                    int gridLength = grid[x].length;
                    for (int i = 0; i < gridLength; i++) {
                        if (grid[x][i] != null) {
                            components.remove(grid[x][i]);
                            componentsRemoved.add(grid[x][i]);
                            usableSlot[x][i] = true;
                            grid[x][i] = null;
                            validateShipNextPhase();
                            return;

                        }
                    }
                }
            }
        }
    }

    /**
     * Mirror of largeMeteorFL for BACK, column x scanned from the bottom, and RIGHT, line x
     * scanned from the last column; here both directions accept a cannon in the neighbouring
     * column or line at level 2.
     */
    private void largeMeteorBR(int x, Side side){
        if(side == Side.BACK){
            if(components.stream().
                    filter(component -> component.getName().equals("Cannon") && component.getConnector(side) == Connector.CANNON && component.getY() == x).
                    noneMatch(component -> (component.isActive() || component.getPower() == 1))) {
                if (gameboard.getLevel() == 2 && components.stream().
                        filter(component -> component.getName().equals("Cannon") && component.getConnector(side) == Connector.CANNON
                                && (component.getY() == x + 1 || component.getY() == x - 1)).
                        anyMatch(component -> (component.isActive() || component.getPower() == 1))) {
                    return;
                }
                int gridLength = grid.length;
                for (int i = gridLength - 1; i >= 0; i--) {
                    if (grid[i][x] != null) {
                        components.remove(grid[i][x]);
                        componentsRemoved.add(grid[i][x]);
                        usableSlot[i][x] = true;
                        grid[i][x] = null;
                        validateShipNextPhase();
                        return;
                    }
                }
            }
        }else{
            if(side == Side.RIGHT){
                if (components.stream().
                        filter(component -> component.getName().equals("Cannon") && component.getConnector(side) == Connector.CANNON && component.getX() == x).
                        noneMatch(component -> (component.isActive() || component.getPower() == 1))) {
                    if (gameboard.getLevel() == 2 && components.stream().
                            filter(component -> component.getName().equals("Cannon") && component.getConnector(side) == Connector.CANNON
                                    && (component.getX() == x + 1 || component.getX() == x - 1)).
                            anyMatch(component -> (component.isActive() || component.getPower() == 1))) {
                        return;
                    }
                    int gridLength = grid[x].length;
                    for (int i = gridLength - 1; i >= 0; i--) {
                        if (grid[x][i] != null) {
                            components.remove(grid[x][i]);
                            componentsRemoved.add(grid[x][i]);
                            usableSlot[x][i] = true;
                            grid[x][i] = null;
                            validateShipNextPhase();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs in a fixed order: reserve parts are discarded, a main component is chosen, parts
     * reachable from it by formed connections are gathered, conflicts among them are resolved, and
     * everything no longer reachable is pruned. The main component is the MainCabin, else a Cabin
     * with 2 crew, else one with 1 crew, else the first part.
     */
    public void validateShipNextPhase() {
        removeReservedComponents();
        Component mainComponent= null;
        try {
             // orElse evaluates its argument eagerly, so components.getFirst() runs on every call;
             // with no components it throws NoSuchElementException and the catch ends validation.
             mainComponent = components.stream().filter(component -> component.getName().equals("MainCabin")).findFirst()
                    .orElse(components.stream().filter(component -> component.getName().equals("Cabin")
                            && component.getCrewMembers() == 2).findFirst()
                            .orElse(components.stream().filter(component -> component.getName().equals("Cabin")
                                    && component.getCrewMembers() == 1).findFirst()
                                    .orElse(components.stream().filter(component -> component.getName().equals("Cabin")
                                            && component.getCrewMembers() == 1).findFirst().orElse(components.getFirst()))));
        }catch(Exception e){
            return;
        }

        Set<Component> connectedComponents = new HashSet<>();
        // The conflict pass sees only parts reachable from the main component; unreachable parts
        // are left for removeRemainingDiscComp.
        dfsConnectedComponents(mainComponent, connectedComponents);


        validateConnections(connectedComponents);
        // A second search is needed because conflict removals can cut paths that existed before.
        removeRemainingDiscComp(mainComponent);
    }

    /**
     * Every non-null reserve entry frees its cell and goes to componentsRemoved; null placeholders
     * stay, and removed entries shorten the list.
     */
    private void removeReservedComponents(){
        ListIterator<Component> iterator = reservedComponents.listIterator();
        while (iterator.hasNext()) {
            Component component = iterator.next();
            if(component!=null){
                usableSlot[component.getX()][component.getY()] = true;
                grid[component.getX()][component.getY()] = null;
                componentsRemoved.add(component);
                iterator.remove();
            }
        }
    }

    /**
     * Greedy conflict resolution among the cells reachable from the start cell. Each round removes
     * the component that has the most mismatched neighbours, then drops it from its partners'
     * lists. Ties go to componentToRemove: the component farther from the main cabin, while it
     * stands, goes first, then the one with fewer connections. On a full tie, the entry seen first
     * in HashMap iteration order stays chosen, so the pick among equals depends on hashing. Step 3
     * then removes engines or cannons that are blocked.
     */
    private void validateConnections(Set<Component> connectedComponents) {
        // 1. Create a local modifiable set
        Set<Component> componentSet = new HashSet<>(connectedComponents);
        // Maps each part to the parts it mismatches with, in both directions.
        Map<Component, List<Component>> conflictMap = new HashMap<>();

        // Each mismatched pair is reported once from each side, so a partner appears twice in each
        // list and list sizes are double the number of mismatched neighbours.
        List<Object[]> allConflicts = conflictingComponents(componentSet);

        for (Object[] conflict : allConflicts) {
            Component component1 = (Component) conflict[0];
            Component component2 = (Component) conflict[1];
            conflictMap.computeIfAbsent(component1, k -> new ArrayList<>()).add(component2);
            conflictMap.computeIfAbsent(component2, k -> new ArrayList<>()).add(component1);
        }

        // 2. Remove all conflicting components by preference. Use componentSet!
        while (!conflictMap.isEmpty()) {
            Component worstComponent = null;
            int maxConflicts = -1;
            // Picks the entry with the longest list; on a tie both parts go to componentToRemove,
            // and the pick moves only if it returns the other part.
            for (Map.Entry<Component, List<Component>> entry : conflictMap.entrySet()) {
                if (entry.getValue().size() > maxConflicts) {
                    maxConflicts = entry.getValue().size();
                    worstComponent = entry.getKey();
                } else if (entry.getValue().size() == maxConflicts && worstComponent != null) {
                    // Scegli con priorità: distanza, poi connessioni
                    Component toRemove = componentToRemove(worstComponent, entry.getKey());
                    if (toRemove != worstComponent) {
                        worstComponent = entry.getKey();
                    }
                }
            }
            // The chosen part leaves the grid, the mask, components and componentSet, so step 3
            // does not test it again.
            if (worstComponent != null) {
                usableSlot[worstComponent.getX()][worstComponent.getY()] = true;
                grid[worstComponent.getX()][worstComponent.getY()] = null;
                componentsRemoved.add(worstComponent);
                components.remove(worstComponent);
                componentSet.remove(worstComponent);

                // Aggiorna conflictMap per rimuovere tutte le relazioni del worstComponent
                List<Component> conflictingWith = conflictMap.remove(worstComponent);
                // Each partner's list loses the chosen part; a list that becomes empty removes its
                // owner, and the loop ends once conflictMap is empty.
                if (conflictingWith != null) {
                    for (Component other : conflictingWith) {
                        List<Component> otherConflicts = conflictMap.get(other);
                        if (otherConflicts != null) {
                            otherConflicts.remove(worstComponent);
                            if (otherConflicts.isEmpty()) {
                                conflictMap.remove(other);
                            }
                        }
                    }
                }
            }
        }

        // 3. Remove components with exposed engine or cannon
        Iterator<Component> iterator = componentSet.iterator();
        // Remaining parts with a blocked engine or cannon are removed too; removal through the
        // iterator keeps componentSet consistent while it is walked.
        while (iterator.hasNext()) {
            Component component = iterator.next();
            if (exposedEngineOrCannon(component)) {
                usableSlot[component.getX()][component.getY()] = true;
                grid[component.getX()][component.getY()] = null;
                componentsRemoved.add(component);
                components.remove(component);
                iterator.remove();
            }
        }
    }

    // 1. Componenti con connettori incompatibili
    private List<Object[]> conflictingComponents(Set<Component> components) {
        // Only neighbours inside the given set are compared. Each entry is {part, neighbour,
        // part's side, neighbour's side}; validateConnections reads only the first two.
        List<Object[]> conflicts = new ArrayList<>();
        for (Component component : components) {
            if (component.getX() > 0 && grid[component.getX() - 1][component.getY()] != null &&
                    components.contains(grid[component.getX() - 1][component.getY()])) {
                Connector currentFront = component.getConnector(Side.FRONT);
                Connector aboveBack = grid[component.getX()-1][component.getY()].getConnector(Side.BACK);
                if (mismatchedConnectors(currentFront, aboveBack)) {
                    conflicts.add(new Object[]{component, grid[component.getX() - 1][component.getY()], Side.FRONT, Side.BACK});
                }
            }
            if (component.getX() < grid.length - 1 && grid[component.getX() + 1][component.getY()] != null &&
                    components.contains(grid[component.getX() + 1][component.getY()])) {
                Connector currentBack = component.getConnector(Side.BACK);
                Connector belowFront = grid[component.getX() + 1][component.getY()].getConnector(Side.FRONT);
                if (mismatchedConnectors(currentBack, belowFront)) {
                    conflicts.add(new Object[]{component, grid[component.getX() + 1][component.getY()], Side.BACK, Side.FRONT});
                }
            }
            if (component.getY() > 0 && grid[component.getX()][component.getY() - 1] != null &&
                    components.contains(grid[component.getX()][component.getY() - 1])) {
                Connector currentLeft = component.getConnector(Side.LEFT);
                Connector leftRight = grid[component.getX()][component.getY() - 1].getConnector(Side.RIGHT);
                if (mismatchedConnectors(currentLeft, leftRight)) {
                    conflicts.add(new Object[]{component, grid[component.getX()][component.getY() - 1], Side.LEFT, Side.RIGHT});
                }
            }
            // Width comes from grid[0].length; every line has the same 7 columns.
            if (component.getY() < grid[0].length - 1 && grid[component.getX()][component.getY() + 1] != null &&
                    components.contains(grid[component.getX()][component.getY() + 1])) {
                Connector currentRight = component.getConnector(Side.RIGHT);
                Connector rightLeft = grid[component.getX()][component.getY() + 1].getConnector(Side.LEFT);
                if (mismatchedConnectors(currentRight, rightLeft)) {
                    conflicts.add(new Object[]{component, grid[component.getX()][component.getY() + 1], Side.RIGHT, Side.LEFT});
                }
            }
        }
        return conflicts;
    }

    // 2. Componenti connessi più lontani
    private Component componentToRemove(Component c1, Component c2) {
        // Distance is measured to whatever occupies the centre cell (2,3).
        Component mainCabin = grid[2][3];
        // Once a hit has destroyed the main cabin, distance decides nothing.
        int dist1 = mainCabin == null ? 0 : distance(c1, mainCabin);
        int dist2 = mainCabin == null ? 0 : distance(c2, mainCabin);
        // The farther part is chosen. Example: parts at (0,3) and (2,5) against (2,3) both give 2,
        // so connections decide.
        if (dist1 != dist2) {
            return dist1 > dist2 ? c1 : c2;
        }
        // 3. Componenti con meno connessioni
        int connections1 = totConnections(c1);
        int connections2 = totConnections(c2);
        // The part with fewer formed connections is chosen; equal counts keep c1, the current pick
        // in validateConnections.
        if (connections1 != connections2) {
            return connections1 < connections2 ? c1 : c2;
        }
        // 4. In caso di parità, rimuovi il primo
        return c1;
    }

    // Distanza Manhattan da CentralUnit
    private int distance(Component c1, Component c2) {
        // Example: (0,1) and (2,3) give |0 - 2| + |1 - 3| = 4.
        return Math.abs(c1.getX() - c2.getX()) + Math.abs(c1.getY() - c2.getY());
    }

    // Conta quante connessioni valide ha un componente
    private int totConnections(Component component) {
        // Checks the four neighbours across the whole grid, not only the validated set, with
        // formConnection deciding each side.
        int count = 0;
        int x = component.getX();
        int y = component.getY();
        if (x > 0 && grid[x - 1][y] != null && formConnection(
                component.getConnector(Side.FRONT), grid[x - 1][y].getConnector(Side.BACK))) count++;
        if (x < grid.length - 1 && grid[x + 1][y] != null && formConnection(
                component.getConnector(Side.BACK), grid[x + 1][y].getConnector(Side.FRONT))) count++;
        if (y > 0 && grid[x][y - 1] != null && formConnection(
                component.getConnector(Side.LEFT), grid[x][y - 1].getConnector(Side.RIGHT))) count++;
        if (y < grid[0].length - 1 && grid[x][y + 1] != null && formConnection(
                component.getConnector(Side.RIGHT), grid[x][y + 1].getConnector(Side.LEFT))) count++;
        return count;
    }

    // 4. Motori e cannoni scoperti
    private boolean exposedEngineOrCannon(Component component) {
        // An ENGINE connector on FRONT, LEFT or RIGHT fails at once whatever the neighbours; only
        // an ENGINE on BACK passes this test.
        if (component.getConnector(Side.FRONT) == Connector.ENGINE || component.getConnector(Side.LEFT) == Connector.ENGINE || component.getConnector(Side.RIGHT) == Connector.ENGINE) {
            return true;
        }
        // A CANNON side fails only when the cell it faces is occupied; at the grid edge it passes.
        if (component.getConnector(Side.FRONT) == Connector.CANNON && component.getX() > 0 && grid[component.getX() - 1][component.getY()] != null) {
            return true;
        }
        if (component.getConnector(Side.BACK) == Connector.CANNON && component.getX() < grid.length - 1 && grid[component.getX() + 1][component.getY()] != null) {
            return true;
        }
        if (component.getConnector(Side.LEFT) == Connector.CANNON && component.getY() > 0 && grid[component.getX()][component.getY() - 1] != null) {
            return true;
        }
        return component.getConnector(Side.RIGHT) == Connector.CANNON && component.getY() < grid[0].length - 1 && grid[component.getX()][component.getY() + 1] != null;
    }

    // Verifica se due connettori non si accoppiano
    private boolean mismatchedConnectors(Connector c1, Connector c2) {
        // Mismatch table: UNIVERSAL against NONE mismatches; UNIVERSAL against anything else
        // matches; two non-NONE connectors must be equal; NONE against NONE matches; NONE against
        // a non-NONE mismatches. Example: ENGINE against NONE is a mismatch.
        if (c1 == Connector.UNIVERSAL && c2 == Connector.NONE || c2 == Connector.UNIVERSAL && c1 == Connector.NONE) return true;
        if (c1 == Connector.UNIVERSAL || c2 == Connector.UNIVERSAL) return false;
        if (c1 != Connector.NONE && c2 != Connector.NONE) return c1 != c2;
        if (c1 == Connector.NONE && c2 == Connector.NONE) return false;
        return true;
    }

    // Verifica se due connettori si formano
    private boolean formConnection(Connector c1, Connector c2) {
        // Stricter than mismatchedConnectors: UNIVERSAL joins anything except NONE, ENGINE and
        // CANNON, NONE never joins, and other pairs join only when equal. So a NONE–NONE pair is
        // no mismatch but also no connection, and a part touching others only through such sides
        // is not reachable.
        if ((c1 == Connector.UNIVERSAL && c2 != Connector.NONE && c2 != Connector.ENGINE && c2 != Connector.CANNON) ||
                (c2 == Connector.UNIVERSAL && c1 != Connector.NONE && c1 != Connector.ENGINE && c1 != Connector.CANNON)) return true;
        if (c1 == Connector.NONE || c2 == Connector.NONE) return false;
        return c1 == c2;
    }

    /**
     * Runs a fresh search from the main component and discards every part of components not
     * reached, freeing its cell.
     */
    private void removeRemainingDiscComp(Component mainComponent){
        Set<Component> connectedComponents = new HashSet<>();
        dfsConnectedComponents(mainComponent, connectedComponents);
        ListIterator<Component> iterator = components.listIterator();
        while (iterator.hasNext()) {
            Component component = iterator.next();
            if (!connectedComponents.contains(component)){
                usableSlot[component.getX()][component.getY()] = true;
                grid[component.getX()][component.getY()] = null;
                componentsRemoved.add(component);
                iterator.remove();
            }
        }
    }

    /**
     * Recursive depth-first search that follows only sides where formConnection holds with the
     * occupant of the neighbouring cell. The visited set stops revisits, so recursion depth is
     * bounded by the number of parts in the grid; the start part is added even with no links.
     */
    private void dfsConnectedComponents(Component startComp, Set<Component> connectedComponents) {
        int x = startComp.getX();
        int y = startComp.getY();
        if (connectedComponents.contains(startComp)) return;
        connectedComponents.add(startComp);
        if (x > 0 && grid[x - 1][y] != null && formConnection(
                startComp.getConnector(Side.FRONT), grid[x - 1][y].getConnector(Side.BACK)))
            dfsConnectedComponents(grid[x - 1][y], connectedComponents);
        if (x < grid.length - 1 && grid[x + 1][y] != null && formConnection(
                startComp.getConnector(Side.BACK), grid[x + 1][y].getConnector(Side.FRONT)))
            dfsConnectedComponents(grid[x + 1][y], connectedComponents);
        if (y > 0 && grid[x][y - 1] != null && formConnection(
                startComp.getConnector(Side.LEFT), grid[x][y - 1].getConnector(Side.RIGHT)))
            dfsConnectedComponents(grid[x][y - 1], connectedComponents);
        if (y < grid[0].length - 1 && grid[x][y + 1] != null && formConnection(
                startComp.getConnector(Side.RIGHT), grid[x][y + 1].getConnector(Side.LEFT)))
            dfsConnectedComponents(grid[x][y + 1], connectedComponents);
    }

}
