/*
 * Declares the remote operations a client can invoke on the server, extending Remote so the server
 * can be exported over RMI. Every call except connect carries the caller's UUID, which identifies
 * the connection that issued it. connect instead hands over the client's own VirtualView for
 * callbacks. Each method declares Exception, which covers RemoteException as well as failures
 * raised on the server.
 */
package it.welletor.ingsw.is25am31.network;

import it.welletor.ingsw.is25am31.model.components.AlienColor;
import it.welletor.ingsw.is25am31.model.components.Component;

import java.rmi.Remote;
import java.util.Map;
import java.util.UUID;

public interface VirtualServer extends Remote {

    // Client requests
    void connect(VirtualView client) throws Exception;

    void leaveGame(UUID clientId) throws Exception;

    void drawCard(UUID clientId) throws Exception;

    void drawFaceDownComponent(UUID clientId) throws Exception;

    /**
     * A face-up tile is named by id here, whereas putDownComponent and attachComponent pass the
     * whole Component.
     */
    void drawFaceUpComponent(int componentId, UUID clientId) throws Exception;

    void attachComponent(Component component, int row, int col, UUID clientId) throws Exception;

    void setNickname(String nickname, UUID clientId) throws Exception;

    /**
     * Both context calls take a map of named values of any type, so the keys and their types are
     * fixed by the receiving side, not by this interface.
     */
    void setCardContext(UUID clientId, Map<String, Object> inputMap) throws Exception;

    void setEffectContext(UUID clientId, Map<String, Object> inputMap) throws Exception;

    void endAssemblePhase(UUID clientId) throws Exception;

    void setMaxPlayers(UUID clientId, int maxPlayers) throws Exception;

    void setGameLevel(UUID clientId, int level) throws Exception;

    void showShip(UUID clientId, String nickname) throws Exception;

    void rollDice(UUID clientId) throws Exception;

    void putDownComponent(Component component, UUID clientId) throws Exception;

    void getFaceUpComponentList(UUID clientId) throws Exception;

    void drawFromReserved(int componentId, UUID clientId) throws Exception;

    void getSubDeck(UUID clientId, int subDeckId) throws Exception;

    void placeRocket(UUID clientId, int position) throws Exception;

    void endCrewPlacingPhase(UUID clientId) throws Exception;

    /**
     * The crew member goes to the x, y cell, with an AlienColor choosing its kind.
     */
    void placeCrewMember(UUID clientId, int x, int y, AlienColor alienColor) throws Exception;

    void startHourGlass(UUID clientId) throws Exception;

    void startFinalHourGlass(UUID clientId) throws Exception;

    void abandonRace(UUID clientId) throws Exception;

    void ping(UUID clientId) throws Exception;

    void createGame(UUID clientId) throws Exception;

    void viewGame(UUID clientId) throws Exception;

    void joinGame(UUID clientId, int gameId) throws Exception;

    void removeComponent(UUID clientId, int row, int col) throws Exception;

    void increment(UUID clientId) throws Exception;
}
