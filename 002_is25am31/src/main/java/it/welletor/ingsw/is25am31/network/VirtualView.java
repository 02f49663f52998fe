/*
 * Declares the callbacks the server invokes on a client, extending Remote so a client can export
 * itself and pass its stub to VirtualServer.connect. Server code such as UpdateHandler sends these
 * calls through an AsyncRunner. Player is Serializable, so over RMI the client receives copies of
 * players rather than the server's objects.
 */
package it.welletor.ingsw.is25am31.network;

import it.welletor.ingsw.is25am31.model.cards.Card;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.player.Player;
import it.welletor.ingsw.is25am31.model.player.Ship;

import java.rmi.Remote;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface VirtualView extends Remote {
    // Server notifications
    void showUpdate(UpdateMessage message) throws Exception;

    void showCard(Card card) throws Exception;

    void showComponent(Component component) throws Exception;

    void startGame() throws Exception;

    void lockClient() throws Exception;

    void setNickname() throws Exception;

    void startAssemblingPhase(List<Player> players, int level) throws Exception;

    void showShip(Ship ship) throws Exception;

    void showFaceUpComponentList(List<Component> components) throws Exception;

    void updatePositions(Map<Integer, Integer> positions) throws Exception;

    void effectResolution() throws Exception;

    void startFlightPhase(Ship ship, Map<Integer, Integer> positions) throws Exception;

    void showSubDeck(List<Card> subDeck) throws Exception;

    void connectionTest() throws Exception;

    void crewPlacingPhase(Ship ship, Map<Integer, Integer> positions) throws Exception;

    void showSecondsLeft(int count, int secondsLeft) throws Exception;

    void finishFinalHourglass() throws Exception;

    void showSecondsLeftForGui(int counter, int secondsLeft) throws Exception;

    void showFinalRanking(Map<Player, Integer> ranking) throws Exception;

    void notifyDefeat(int loseType) throws Exception;

    void setGameLevel(int gameLevel) throws Exception;

    void setUUID(UUID uuid) throws Exception;

    void connectionResponse(ConnectionResponse response) throws Exception;

    void playerJoined(String nickname, List<String> players) throws Exception;

    /**
     * UpdateHandler passes true only to the client whose player is the controller's leader.
     */
    void newLeader(boolean isLeader) throws Exception;

    void diceResult(int result) throws Exception;

    /**
     * UpdateHandler passes true to every client that is not the current player.
     */
    void roundResult(boolean roundWon) throws Exception;

    /**
     * UpdateHandler sends -1 as the player id when none applies, as in combat zones, and -1 as the
     * action when only the turn moves to a named player.
     */
    void turnChange(boolean myTurn, int action, int playerPlayingId) throws Exception;

    void showGameList(List<Integer> activeGames) throws Exception;
}
