/*
 * Keeps the client's copy of the game (own ship, the drawn component, current card, face-up
 * components, players, level, nickname, client id) and a ClientState that decides how later input
 * and prompts are handled. Server callbacks come in through the show, start and phase methods.
 * These update the fields and the state, then hand the drawing to the UiRenderer, usually followed
 * by printPromptSymbol to show the input prompt again. connect starts the UI and then registers
 * with the server. setUUID starts a background pinger, and a failed or slow ping shuts the whole
 * process down through closeClient.
 */
package it.welletor.ingsw.is25am31.view;

import it.welletor.ingsw.is25am31.customerrors.PingErrorException;
import it.welletor.ingsw.is25am31.model.cards.Card;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.gameboard.Gameboard;
import it.welletor.ingsw.is25am31.model.player.Player;
import it.welletor.ingsw.is25am31.model.player.Ship;
import it.welletor.ingsw.is25am31.network.ConnectionResponse;
import it.welletor.ingsw.is25am31.network.UpdateMessage;
import it.welletor.ingsw.is25am31.network.VirtualServer;
import it.welletor.ingsw.is25am31.network.VirtualView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ClientModel {
    /**
     * Component drawn but not yet placed: showComponent sets it and addComponentToMyShip consumes
     * it and resets it to null.
     */
    private Component currentComponent = null;
    /**
     * Replaced by an empty ship for the level in startAssemblingPhase and setGameLevel, and by the
     * server's ship in crewPlacingPhase and startFlightPhase.
     */
    private Ship myShip;

    private Card currentCard;
    /**
     * Starts as GAME_SELECTION; the pinger stays idle in that state and showShip reads it to
     * decide whether to print a prompt.
     */
    private ClientState clientState;
    private List<Component> faceUpComponents;
    /**
     * Null until setPlayers runs, so updatePositions and turnChange need startAssemblingPhase or
     * setPlayers called first; updatePositions removes players from this list.
     */
    private List<Player> players;

    private String nickname;
    private boolean isViewingOpponentShip = false;

    private final UiRenderer renderer;

    /**
     * Null until setUUID; the pinger sends it with every increment and ping call.
     */
    private UUID clientId;

    private final VirtualServer server;
    private final VirtualView client;

    public ClientModel(UiRenderer renderer, VirtualServer server, VirtualView client) {
        this.clientState = ClientState.GAME_SELECTION;
        this.renderer = renderer;
        this.server = server;
        this.client = client;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public String getNickname() {
        return this.nickname;
    }

    /**
     * Uses List.remove(Object), so the player is matched by equals and nothing changes if no entry
     * matches.
     */
    public void removePlayer(Player player) {
        this.players.remove(player);}
    public void setPlayers(List<Player> players) {
        this.players = players;
    }
    public List<Player> getPlayers() {
        return players;
    }

    public List<Component> getFaceUpComponents() {
        return faceUpComponents;
    }
    public void setFaceUpComponents(List<Component> faceUpComponents) {
        this.faceUpComponents = faceUpComponents;
    }

    /**
     * Compared against 1 in startFlightPhase and against 2 in finishFinalHourglass to pick
     * level-specific behaviour.
     */
    private int level;

    public int getLevel() {
        return level;
    }
    public UUID getClientId() { return clientId; }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setClientState(ClientState clientState) {
        this.clientState = clientState;
    }
    public ClientState getClientState() {
        return clientState;
    }


    public void setCurrentCard(Card currentCard) {
        this.currentCard = currentCard;
    }
    public Card getCurrentCard() {
        return currentCard;
    }

    public void setCurrentComponent(Component currentComponent) {
        this.currentComponent = currentComponent;
    }
    public Component getCurrentComponent() {
        return currentComponent;
    }

    /**
     * Discards the current ship and builds an empty one on a new Gameboard for the given level.
     */
    public void setMyShip(int level) {
        this.myShip = new Ship(new Gameboard(level));
    }
    public void setMyShip(Ship myShip) {
        this.myShip = myShip;
    }
    public Ship getMyShip() {
        return this.myShip;
    }
    /**
     * Requires a held component; after placement it is cleared, so one drawn component can be
     * placed only once, and with none held the ship is left unchanged and a RuntimeException is
     * thrown.
     */
    public void addComponentToMyShip(int x, int y) {
        if(currentComponent != null) {
            this.myShip.addComponent(x, y, this.currentComponent);
            currentComponent = null;
        }else{
            throw new RuntimeException("Component is null");
        }
    }


    public boolean isViewingOpponentShip() {
        return isViewingOpponentShip;
    }
    public void setViewingOpponentShip(boolean flag) {
        this.isViewingOpponentShip = flag;
    }

    /**
     * Exits the JVM from a separate thread after about 100 ms, so the caller returns and the
     * message it printed just before can appear; an interrupt during the wait is ignored and the
     * exit still happens.
     */
    public static void closeClient(){
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {}
            System.exit(0);
        }).start();
    }

    /**
     * The renderer is started with this model before the client is registered, so callbacks that
     * follow server.connect reach a running UI.
     */
    public void connect(VirtualView client) throws Exception {
        renderer.runUi(client, this.server, this);
        server.connect(client);
    }
    /**
     * Loop: while in GAME_SELECTION it only sleeps 3 s and checks again; otherwise it runs
     * increment then ping on a single-thread executor, waits for them, then sleeps 2.5 s, giving
     * roughly one ping every 2.5 s plus the call time.
     */
    private void pingServer(){

        new Thread(() -> {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            while(true){
                if(this.clientState==ClientState.GAME_SELECTION){
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);  
                    }
                    continue;
                }

                try {
                    Future<?> future = executor.submit(() -> {
                        // Checked exceptions from either call are wrapped, so future.get reports
                        // them as an ExecutionException handled below.
                        try {
                            server.increment(this.clientId);
                            server.ping(this.clientId);
                        }catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    });
                    // A server that takes more than 2 s to answer raises TimeoutException and is
                    // treated the same as an error: the game is declared over and the client is
                    // closed.
                    future.get(2, TimeUnit.SECONDS);
                }
                catch (Exception e) {
                    System.out.println("\nGame finished, one or more players disconnected");
                    ClientModel.closeClient();
                    executor.shutdown();
                }
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
    }

    public void showUpdate(UpdateMessage msg) throws Exception {
        renderer.handleUpdateMessage(msg);
    }
    public void showCard(Card card) throws Exception {
        this.setCurrentCard(card);
        renderer.showCard(card);
    }
    public void showComponent(Component component) throws Exception {
        // Stored first so the next addComponentToMyShip places exactly the component shown here.
        this.setCurrentComponent(component);
        renderer.showsDrawnComponent(component);
        renderer.printPromptSymbol();
    }
    public void lockClient() throws Exception {
        this.setClientState( ClientState.LOCKED);
    }
    public void setNickname() throws InterruptedException {
        this.setClientState(ClientState.NICKNAME_SETTING);
        renderer.setNickname();
        renderer.printPromptSymbol();
    
    }

    public void startAssemblingPhase(List<Player> players, int level) throws Exception {
        // The level is stored before setMyShip(level) because the new empty ship's board is built
        // from it.
        this.setLevel(level);
        this.setMyShip(level);
        this.setClientState( ClientState.ASSEMBLE);
        this.setPlayers(players);
        renderer.startAssemblingPhase();
       renderer.printPromptSymbol();
    }

    public void startGame() {
        this.setClientState( ClientState.INITIAL);

    }

    public void showShip(Ship ship) throws InterruptedException {
        try {
            renderer.drawShip(ship);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // No prompt in FLIGHT, LOCKED or CREW_PLACING; for example crewPlacingPhase sets
        // CREW_PLACING and prints its own prompt after drawing.
        ClientState s = this.getClientState();

        if(s != ClientState.FLIGHT
                && s != ClientState.LOCKED
                && s != ClientState.CREW_PLACING) {
            renderer.printPromptSymbol();
        }

    }

    public void showFaceUpComponentList(List<Component> components) {
        this.setFaceUpComponents(components);
        renderer.showFaceUpComponentList(components);
    }


    public void showSecondsLeftForGui(int counter, int secondsLeft) throws Exception{
        renderer.showSecondsLeftForGui(counter, secondsLeft);
    }
    public void showSecondsLeft(int count, int secondsLeft) throws Exception{
        renderer.showSecondsLeft(count,secondsLeft);
    }

    /**
     * Acts only while still in ASSEMBLE, so a repeated call, or one after assembling has ended,
     * does nothing. Level 2 moves to ENDED_ASSEMBLE with a prompt; any other level moves to
     * LOCKED. Either way the server is told this client finished assembling.
     */
    public void finishFinalHourglass() throws Exception {
        if(this.getClientState()==ClientState.ASSEMBLE) {
            System.out.println("\nTime is over");
            renderer.endAssemblingPhase();
            if(this.getLevel()==2){
                renderer.printPromptSymbol();
                this.setClientState(ClientState.ENDED_ASSEMBLE);
            }else {
                this.setClientState(ClientState.LOCKED);
            }
            this.server.endAssemblePhase(this.clientId);
        }
    }

    public void updatePositions(Map<Integer, Integer> positions) {
       // The first pass iterates over a copy because removing from the list being iterated would
       // throw ConcurrentModificationException. Example: players with ids 1, 2, 3 and positions
       // {1=5, 3=2} drop player 2, then set player 1 to 5 and player 3 to 2.
       for (Player p : new ArrayList<>(this.getPlayers())) {
            if (!positions.containsKey(p.getId())) {
                this.removePlayer(p);
            }
        }

        for(Player p : this.getPlayers()) {
            p.getRocket().setPosition(positions.get(p.getId()));
        } 
        renderer.showRocketsPosition(this.getPlayers(),  this.getLevel());
     
    }

    public void effectResolution(){
        this.setClientState(ClientState.EFFECT_RESOLUTION);
        try {
            renderer.effectResolution();
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void startFlightPhase(Ship ship, Map<Integer, Integer> rocketList) throws Exception {
        this.setMyShip(ship);
        // Positions are applied here only for level 1; at other levels crewPlacingPhase applies
        // them.
        if(this.getLevel()==1) {
            this.updatePositions(rocketList);
        }
        renderer.startFlightPhase(ship,  rocketList );

    }

    public void crewPlacingPhase(Ship ship, Map<Integer, Integer> rocketList) throws Exception {
        // Setting CREW_PLACING before drawing keeps showShip from printing an extra prompt; this
        // method prints one at the end.
        this.setClientState( ClientState.CREW_PLACING);
        renderer.onInfo("Your ship has been fixed according to game rules");
        this.updatePositions(rocketList);
        this.setMyShip(ship);
        renderer.drawShip(ship);
        renderer.startCrewPlacingPhase( ship,  rocketList);
       renderer.printPromptSymbol();
    }


    public void showSubDeck(List<Card> subDeck) throws Exception {
        renderer.showSubDeck(subDeck);
       renderer.printPromptSymbol();
    }

    public void showFinalRanking(Map<Player, Integer> rank) throws Exception {
        renderer.showFinalRanking(rank);
    }
    public void notifyDefeat(int loseType){
        renderer.notifyDefeat(loseType);
        // After a defeat the client stays in SPECTATOR and follows the game without playing.
        this.setClientState(ClientState.SPECTATOR);
    }

    public void setGameLevel(int level){
            // Like startAssemblingPhase, this also resets the ship to an empty board for the new
            // level.
            this.setLevel(level);
        this.setMyShip(this.getLevel());
    }

    public void setUUID(UUID clientId) throws Exception {
        // The id is stored before the pinger starts because the ping thread reads it on every
        // cycle; each call starts one more pinger thread.
        this.clientId=clientId;
        this.pingServer();
        renderer.setUUID(clientId);

    }

    public void  connectionResponse(ConnectionResponse response){
        renderer.handleConnectionResponse(response);
        // Only SET_NICKNAME changes the state; other responses are just passed to the renderer.
        if(response== ConnectionResponse.SET_NICKNAME){
            this.setClientState(ClientState.NICKNAME_SETTING);
        }
    }
    public void playerJoined(String newPlayer, List<String> players){
        renderer.newPlayerJoined(newPlayer);
        renderer.showPlayersList(players);
    }

    public void newLeader(boolean isNewLeader) throws Exception {
        renderer.newLeader(isNewLeader);
        // Every client moves to FLIGHT, but only the new leader gets a prompt for input.
        this.setClientState(ClientState.FLIGHT);
        if(isNewLeader) {
            renderer.printPromptSymbol();
        }
    }
    public void diceResult(int diceResult) throws Exception {
        this.setClientState(ClientState.EFFECT_RESOLUTION);
        renderer.showDiceResult(diceResult);
        renderer.printPromptSymbol();
    }

    public void roundResult(boolean roundWon) throws Exception {
        renderer.roundResult( roundWon);
        // A prompt is shown only when the round was lost.
        if(!roundWon) {
            renderer.printPromptSymbol();
        }
    }
    /**
     * On this client's turn it enters EFFECT_RESOLUTION and prompts. Otherwise it looks up the
     * nickname of currentPlayer by id and becomes LOCKED; if no player has that id nothing is
     * printed but the client still locks.
     */
    public void turnChange(boolean isMyTurn,int turnType, int currentPlayer) throws Exception {
        if(isMyTurn){
            renderer.customCardPrintMyTurn(turnType);
            this.setClientState(ClientState.EFFECT_RESOLUTION);
            renderer.printPromptSymbol();
        }
        else{
            for(int i = 0; i < this.getPlayers().size(); i++){
                if(this.getPlayers().get(i).getId()==currentPlayer){
                    renderer.customCardPrintNotMyTurn(this.getPlayers().get(i).getNickname());
                }
            }

            this.setClientState(ClientState.LOCKED);
        }

    }

    public void reportException(Exception e) {

        renderer.reportException(e);
        // Rethrowing lets the catch clauses pick by type: PingErrorException ends the client, and
        // any other exception is only shown by the renderer.
        try {
            throw e;
        }
        catch (PingErrorException exception) {
            System.out.println("\nGame finished, one or more players disconnected");
            ClientModel.closeClient();
        }
        catch (Exception ex) {}

    }
    public void showGameList(List<Integer> gameList) throws Exception {
        renderer.showGameList(gameList);

    }
}
