/*
 * Tracks one rocket's position on a board and keeps the board's position map in step with it. The
 * position starts at -1 and the color at null until they are set.
 */
package it.welletor.ingsw.is25am31.model.player;

import it.welletor.ingsw.is25am31.model.components.Color;
import it.welletor.ingsw.is25am31.model.gameboard.Gameboard;

import java.io.Serial;
import java.io.Serializable;

public class Rocket implements Serializable {

    @Serial
    private static final long serialVersionUID = -5534718502048229137L;
    private int position;
    private Color color;

    private Gameboard gameboard;

    public Rocket(Gameboard gameboard) {
        this.position = -1;
        this.color = null;
        this.gameboard = gameboard;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Both the field and the board's entry are updated, so the two stay equal.
     */
    public void setPosition(int position) {
        this.position = position;
        this.gameboard.setRockets(position, this);
    }

    /**
     * Moves the rocket by a relative number of steps. When another rocket sits on the target
     * square, the step count grows by one in the direction of the move and the move is checked
     * again, so occupied squares are skipped. For example, a rocket at 3 moving +2, with another
     * rocket on 5, gets a step of 3 and lands on 6 if that square is free. A step of 0 counts as a
     * backward move when it is extended.
     */
    public void changePosition(int position) {

        boolean repeatChangePosition = false;
        for(Rocket rocket: gameboard.getRockets().keySet()) {
            if(gameboard.getRockets().get(rocket) == this.position + position && rocket != this) {
                repeatChangePosition = true;
                position += (position > 0) ? 1 : -1; // if position is positive, add 1 else subtract 1
            }
        }

        if(repeatChangePosition) {
            changePosition(position);
        }else {
            // The old entry is removed before this.position changes, and the new one is put after,
            // so the board holds one entry with the final position.
            this.gameboard.removeRockets(this);
            this.position += position;
            this.gameboard.setRockets(this.position, this);
        }
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

}
