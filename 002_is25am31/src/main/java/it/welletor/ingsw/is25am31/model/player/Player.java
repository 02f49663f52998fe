/*
 * Stores one player's identity, credits, counters and crew, and owns the rocket and ship built for
 * the board passed to the constructor. It is Serializable, so instances can travel in remote calls
 * such as VirtualView.startAssemblingPhase and showFinalRanking.
 */
package it.welletor.ingsw.is25am31.model.player;

import it.welletor.ingsw.is25am31.model.gameboard.Gameboard;

import java.io.Serial;
import java.io.Serializable;

public class Player implements Serializable {

    @Serial
    private static final long serialVersionUID = 4111318711157814265L;

    private int id;
    private String nickname;
    private int cosmicCredits;
    private int lostComponents;
    private int cargoCredits;

    private Rocket rocket;
    private Ship ship;

    private boolean hasAbandoned = false;

    /**
     * crew has no initializer, so it reads 0 until setCrew is called.
     */
    private int crew;


    public Player(int id, String nickname, Gameboard gameboard) {
        this.id = id;
        this.nickname = nickname;
        // The rocket gets the same board, so each move it makes is recorded in that board's
        // position map.
        this.rocket = new Rocket(gameboard);
        this.ship = new Ship(gameboard);
        this.cosmicCredits = 0;
        this.lostComponents = 0;
        this.cargoCredits = 0;
    }

    public int getId() {
        return this.id;
    }

    public String getNickname() {
        return this.nickname;
    }

    public int getCosmicCredits() {
        return this.cosmicCredits;
    }

    /**
     * The amount is added as given, so a negative value lowers the total.
     */
    public void addCosmicCredits(int cosmicCredits) {
        this.cosmicCredits += cosmicCredits;
    }

    public Ship getShip() {
        return ship;
    }

    /**
     * The ship is replaced unconditionally, unlike the rocket, which setRocket only assigns while
     * none is set.
     */
    public void setShip(Ship ship) {
        this.ship = ship;
    }

    public Rocket getRocket() {
        return rocket;
    }

    /**
     * The constructor always creates a rocket, so this assignment takes effect only if the field
     * is null.
     */
    public void setRocket(Rocket rocket) {
        if(this.rocket == null) {
            this.rocket = rocket;
        }
    }

    public int getLostComponents() {
        return lostComponents;
    }

    /**
     * Each call counts exactly one more lost component.
     */
    public void incrementLostComponents() {
        this.lostComponents++;
    }

    public int getCargoCredits() {
        return this.cargoCredits;
    }

    public void addCargoCredits(int amount) {
        this.cargoCredits += amount;
    }

    public void setCrew(int crew) {
        this.crew = crew;
    }

    public int getCrew() {
        return this.crew;
    }

    public boolean hasAbandoned() {
        return this.hasAbandoned;
    }

    public void setAbandoned(boolean b) {
        this.hasAbandoned = b;
    }

}
