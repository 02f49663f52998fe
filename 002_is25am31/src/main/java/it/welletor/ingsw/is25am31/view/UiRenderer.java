/*
 * Output side of the client, implemented by each user interface. ClientModel calls these methods
 * to present server updates, and hands runUi the client, server and model so an implementation can
 * send user commands and read local state. The methods cover game objects (ships, cards, drawn and
 * face-up components, rocket positions, sub-decks, rankings), lobby and connection notices, turn
 * and dice results, and timer updates. After most interactive updates ClientModel calls
 * printPromptSymbol to show the input prompt again.
 */
package it.welletor.ingsw.is25am31.view;

import it.welletor.ingsw.is25am31.model.cards.Card;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.player.Player;
import it.welletor.ingsw.is25am31.model.player.Ship;
import it.welletor.ingsw.is25am31.network.ConnectionResponse;
import it.welletor.ingsw.is25am31.network.UpdateMessage;
import it.welletor.ingsw.is25am31.network.VirtualServer;
import it.welletor.ingsw.is25am31.network.VirtualView;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface UiRenderer {
    /**
     * Called from ClientModel.connect before the client registers with the server.
     */
    void runUi(VirtualView client, VirtualServer server, ClientModel model);

    void showsDrawnComponent(Component component);
    void showFaceUpComponentList(List<Component> components);

    void drawShip(Ship ship) throws Exception;
    void showRocketsPosition(List<Player> players, int level);

    void showCard(Card card);
    void startFlightPhase(Ship ship, Map<Integer, Integer> positions) throws Exception;

    void startCrewPlacingPhase(Ship ship, Map<Integer, Integer> positions) ;

    void endAssemblingPhase();
    void startAssemblingPhase();

    void showFinalRanking(Map<Player, Integer> ranking);
    void notifyDefeat(int loseType);
    void customCardPrintMyTurn(int type);
    void customCardPrintNotMyTurn(String nickname);
    void reportException(Exception e);

    void handleConnectionResponse(ConnectionResponse response);

    void showPlayersList(List<String> players);
    void newPlayerJoined(String newPlayer);
    void showDiceResult(int diceResult);
    void roundResult(boolean roundWon);

    void newLeader(boolean isNewLeader);
    void onInfo(String info);
    void onError(String s) throws InterruptedException;
    void setNickname();
    /**
     * ClientModel forwards counter and secondsLeft here unchanged; showSecondsLeft below takes the
     * same pair.
     */
    void showSecondsLeftForGui(int counter, int secondsLeft);
    void showSubDeck(List<Card> subDeck) ;

    void handleUpdateMessage(UpdateMessage msg);

    void printPromptSymbol() throws InterruptedException;
    void setUUID(UUID userId) throws InterruptedException;


    void effectResolution();

    void showSecondsLeft(int count, int secondsLeft);
    void showGameList(List<Integer> gameList);
}
