/*
 * Holds the board's level, its number of boxes, and each rocket's position keyed by the rocket.
 */
package it.welletor.ingsw.is25am31.model.gameboard;

import it.welletor.ingsw.is25am31.model.player.Rocket;

import java.io.Serial;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Gameboard implements Serializable {

    @Serial
    private static final long serialVersionUID = -5114695590568327406L;

    private final int level;
    private int boxes;
    private Map<Rocket, Integer> rockets;

    public Gameboard(int level) {
        this.rockets = new HashMap<>();
        this.level = level;
        // Level 2 gives 24 boxes and level 1 gives 18; any other level leaves boxes at 0.
        if(this.level == 2) {
            this.boxes = 24;
        }else if (this.level == 1) {
            this.boxes = 18;
        }
    }

    public int getLevel() {
        return this.level;
    }

    public int getBoxes() {
        return this.boxes;
    }

    public void setRockets(int position, Rocket rocket) {
        // put replaces an earlier entry for the same rocket, so a rocket keeps a single position.
        rockets.put(rocket, position);
    }

    public Map<Rocket, Integer> getRockets() {
        return rockets;
    }

    public void removeRockets(Rocket rocket) {
        rockets.remove(rocket);
    }

}
