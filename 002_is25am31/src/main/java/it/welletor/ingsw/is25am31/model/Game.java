package it.welletor.ingsw.is25am31.model;

import it.welletor.ingsw.is25am31.customerrors.NameErrorException;
import it.welletor.ingsw.is25am31.model.cards.Card;
import it.welletor.ingsw.is25am31.model.cards.Context;
import it.welletor.ingsw.is25am31.model.cards.ContextValidator;
import it.welletor.ingsw.is25am31.model.cards.Deck;
import it.welletor.ingsw.is25am31.model.cards.EffectType;
import it.welletor.ingsw.is25am31.model.components.AlienColor;
import it.welletor.ingsw.is25am31.model.components.Cabin;
import it.welletor.ingsw.is25am31.model.components.CargoHold;
import it.welletor.ingsw.is25am31.model.components.Color;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.components.Good;
import it.welletor.ingsw.is25am31.model.components.Tiles;
import it.welletor.ingsw.is25am31.model.gameboard.CurrentPhase;
import it.welletor.ingsw.is25am31.model.gameboard.Gameboard;
import it.welletor.ingsw.is25am31.model.gameboard.Phase;
import it.welletor.ingsw.is25am31.model.player.Player;
import it.welletor.ingsw.is25am31.model.player.Rocket;
import it.welletor.ingsw.is25am31.model.player.Ship;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Game {
    private List<Player> players;
    private Deck deck;
    private Tiles tiles;
    CurrentPhase currentPhase;
    private Gameboard gameboard;
    private int level;                          // 1 = first level, 2 = second level
    private int maxPlayers;
    private final List<Player> finishingOrder = new ArrayList<>();
    private Card currentCard;
    private Player currentPlayer;
    private int diceResult;                 // Risultato del lancio dei dadi (0 se non ancora lanciati)
    private List<Player> remainingPlayers = new ArrayList<>();
    private List<Player> eliminatedPlayers = new ArrayList<>();


    public Game() {
        this.currentPlayer = null;
        this.players = new LinkedList<Player>();
        this.currentPhase = new CurrentPhase(Phase.NEWGAME);
        this.maxPlayers = 5;
    }

    public void setLevel(int level) {
        this.level = level;
        this.gameboard = new Gameboard(level);
        this.deck = new Deck(level);
        this.tiles = new Tiles(level);
        this.diceResult = 0; // Inizializza il risultato del dado
        currentPhase.setPhase(Phase.INITIALIZENICKNAME);
    }

    /**
     * The constructor sets 5 and setMaxPlayers only accepts 2 to 4, so any other value means a
     * player count has been chosen.
     */
    public boolean isGameStarted() {
        return getMaxPlayers() != 5; // Simple check: game is started when max players is set
    }

    public List<Player> getRemainingPlayers() {
        return remainingPlayers;
    }

    public List<Player> getEliminatedPlayers() {
        return eliminatedPlayers;
    }

    public int getLevel() {
        return level;
    }

    public void setCurrentCard(Card card) {
        this.currentCard = card;
    }

    /**
     * Moves the rocket by change boxes but never onto an occupied box. Each rocket found on the
     * target box pushes the move one box further in the same direction, and the recursion checks
     * again until the target box is free. For example, from 5 with +2 and a rocket on 7, the move
     * becomes +3 and box 8 is checked next. The moving player is also in the loop, but since
     * change is never 0 here it never matches its own box.
     */
    public void changeRocketPosition(Player player, int change) {
        int count = 0;
        if(change == 0)
            return;
        else{
            for(Player p : players) {
                if(player.getRocket().getPosition() + change == p.getRocket().getPosition()) {
                    change += change > 0 ? 1 : -1;
                    count = 1;
                }
            }
            if(count == 1) {
                count = 0;
                changeRocketPosition(player, change);
            } else {
                player.getRocket().changePosition(change);
            }
        }
    }

    /**
     * Turns a chosen starting slot into a track box. At level 2, slot 1 is box 7, slot 2 is box 4,
     * slot 3 is box 2 and slot 4 is box 1. At other levels, slot 1 is box 5 and slot 2 is box 3.
     * Slot 1 also makes the player the current player. The upper bound is the number of players,
     * not 4. A value of 0 passes the check and is used as box 0.
     */
    public synchronized void setPosition(Player player,int position){
        if(position >=0 && position <= getPlayers().size()){
            switch(position){
                case 1:{
                    if(level==2){
                        position = 7;
                    }
                    else{
                        position = 5;
                    }
                    setCurrentPlayer(player);
                    break;
                }
                case 2:{
                    if(level==2){
                        position = 4;
                    }
                    else{
                        position = 3;
                    }
                    break;
                }
                case 3:{
                    position = 2;
                    break;
                }
                case 4:{
                    position = 1;
                    break;
                }
            }
            // Checks for a clash with the mapped box, not the slot, and throws before anything
            // changes.
            for (Player p : players) {
                if (p.getRocket().getPosition() == position) {
                    throw new RuntimeException("Position has already been chosen by another player");
                }
            }
            player.getRocket().setPosition(position);
        }
        else{
            throw new IllegalArgumentException("Invalid position");
        }
    }

    /**
     * Lancia i dadi e restituisce il risultato
     *
     * @return risultato del tiro, compreso tra 2 e 12
     */
    public int rollDice(int playerId) {
        // Solo alcune carte richiedono il lancio dei dadi
        if (!(getCurrentCard().getType().equals(EffectType.METEORSWARM) || getCurrentCard().getType().equals(EffectType.PIRATES)
                || getCurrentCard().getType().equals(EffectType.COMBATZONE)))
            throw new IllegalStateException("You can't roll dice now");
        if(!getPlayer(playerId).equals(currentPlayer))
            throw new IllegalStateException("You can't roll dice now");
        // 0 means no roll yet, so resetDiceResult must run before the same game can roll again.
        if (diceResult != 0)
            throw new IllegalStateException("Dice has already been rolled");
        // The sum of two dice, each Math.random()*6 truncated to 0..5 plus 1, so 7 is the
        // likeliest result and 2 and 12 the rarest.
        this.diceResult = (int)(Math.random() * 6) + (int)(Math.random() * 6) + 2;
        return diceResult;
    }

    /**
     * Restituisce l'ultimo risultato del dado
     */
    public int getDiceResult() {
        return diceResult;
    }

    /**
     * Resetta il risultato del dado
     */
    public void resetDiceResult() {
        this.diceResult = 0;
    }

    public void setCurrentPhase(Phase phase) {
        currentPhase.setPhase(phase);
    }

    public Gameboard getGameboard() { return gameboard; }

    public void setMaxPlayers(int maxPlayers) {
        if(maxPlayers < 2 || maxPlayers > 4)
            throw new IllegalArgumentException("number of players must be between 2 and 4");
        else
            this.maxPlayers = maxPlayers;
    }

    public int getMaxPlayers() {
        return this.maxPlayers;
    }

    /**
     * Nicknames are compared ignoring case. Colors are handed out in join order, once the lobby
     * reaches maxPlayers.
     */
    public void addPlayer(int id,String name) throws NameErrorException {
        if(getPlayer(id) != null && getPlayer(id).getNickname() != null)
            throw new IllegalStateException("You've already set your nickname");
        for(Player player: players){
            if(player.getNickname().equalsIgnoreCase(name)){
                throw new NameErrorException("This username is already taken");
            }
        }
        if(players.size() < maxPlayers)
            players.add(new Player(id,name,gameboard));
        else
            throw new IllegalArgumentException("Max player reached");

        //aggiungi il player tra quelli rimanenti nella partita
        remainingPlayers.add(players.getLast());

        if(players.size() == maxPlayers) {
            List<Color> colors = new ArrayList<>(List.of(Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW));
            for(Player player: players){
                Color color = colors.removeFirst();
                player.getRocket().setColor(color);
                player.getShip().setColor(color);
            }
        }
    }

    public List<Player> getPlayers() {
        return this.players;
    }

    public Player getCurrentPlayer() {
        return currentPlayer;
    }

    public Ship viewShip(int id) {
        // getPlayer also finds the players out of the race, whose ships spectators can still see.
        Player p = getPlayer(id);
        return p == null ? null : p.getShip();
    }

    /**
     * Also searches eliminated players, because abandonRace removes them from players.
     */
    public Player getPlayer(int id) {
        for (Player p : players) {
            if (p.getId() == id) {
                return p;
            }
        }
        // Controlla anche tra i giocatori eliminati
        for (Player p : eliminatedPlayers) {
            if (p.getId() == id) {
                return p;
            }
        }
        return null;
    }

    /**
     * Removes any rocket; completeAssembly creates a new one. Every player starts with 2 crew on
     * top of any current count.
     */
    public void initializeShip() {
        for(Player p : players) {
            Ship s = new Ship(gameboard);
            p.setShip(s);
            p.setRocket(null);
            p.setCrew(p.getCrew() + 2);
        }
    }
    public Component getReservedComponent(Player player, int index) {
        return player.getShip().getReservedComponent(index);
    }

    public Phase getCurrentPhase() {
        return currentPhase.getPhase();
    }

    public Component drawComponent(){
        return this.tiles.getFaceDownComponent();
    }

    public Component getComponent(int id) {
        return this.tiles.getComponent(id);
    }

    public List<Component> getFaceUpComponentList() {
        return this.tiles.getFaceUpComponentsList();
    }

    public void putComponentBack(Component component){
        this.tiles.putDownComponent(component);
    }

    public void drawFaceUpComponent(Component component){
        this.tiles.getFaceUpComponent(component);
    }

    public boolean addComponentToShip(int playerId, int line, int column, Component component){
        Player player = getPlayer(playerId);
        if(player != null && player.getShip() != null){
            return player.getShip().addComponent(line, column, component);
        }
        return false;
    }

    public boolean removeComponentFromShip(int playerId, int line, int column){
        Player player = getPlayer(playerId);
        if(player != null && player.getShip() != null){
            player.getShip().removeComponent(line, column);
            return true;
        }
        return false;
    }

    /**
     * Crea il rocket per il giocatore se non esiste ancora
     */
    public void instantiateRocketForPlayer(int playerId) {
        Player player = getPlayer(playerId);
        if (player != null && player.getRocket() == null) {
            player.setRocket(new Rocket(gameboard));
        }
    }

    /**
     * Players are recorded in the order they finish. Positions are handed out and flight starts
     * only once every player in the list has finished.
     */
    public void completeAssembly(int playerId) {
        Player player = getPlayer(playerId);
        if (player != null && player.getShip() != null) {
            instantiateRocketForPlayer(playerId);
            // Aggiungi il giocatore alla lista degli arrivati senza assegnare la posizione ancora
            if (!finishingOrder.contains(player)) {
                finishingOrder.add(player);
            }
            // Se tutti i giocatori hanno completato l'assemblaggio, passa alla fase di volo
            if (finishingOrder.size() == players.size()) {
                assignRocketPositionsToFinishedPlayers(finishingOrder);
                startFlightPhase();
            }
        }
    }

    public List<Player> getFinishingOrder() {
        return this.finishingOrder;
    }

    /**
     * Pesca un sottoDeck considerato come se fosse un unico Deck
     * @param index indice del sottoMazzo da pescare
     * @return sottoMazzo scelto
     */
    public List<Card> drawSubDeck(int index) {
        // Only indices 0 to 2, and only at level 2.
        if(index < 0 || index > 2) {
            throw new RuntimeException("Invalid index");
        }
        if (getLevel() == 2){
            return this.deck.getSubDeck(index);
        }
        else{
            throw new RuntimeException("Can't use this command in test flight");
        }
    }

    /**
     * The counter goes up even for players without a rocket, so a player's starting slot always
     * equals their index in the list + 1, and setPosition turns it into the level's box: the first
     * to finish starts furthest ahead.
     */
    public void assignRocketPositionsToFinishedPlayers(List<Player> finishingOrder) {
        int position = 1;
        for (Player p : finishingOrder) {
            if(p.getRocket()!=null){
                setPosition(p, position); // I giocatori arrivati ottengono gli slot a partire da 1
            }
            position++;
        }
    }

    /**
     * Controlla se un player può continuare a competere
     * @param player Player da controllare
     * @return true se il player può continuare, false altrimenti
     */
    public boolean canContinuePlaying(Player player) {
        if (player == null || player.hasAbandoned()) {
            return false;
        }
        
        Ship ship = player.getShip();
        if (ship == null) {
            return false;
        }
        
        Rocket rocket = player.getRocket();
        if (rocket == null) {
            return false;
        }
        
        // Condizioni per eliminare un player
        // 1. Non ha più equipaggio
        if (ship.getCrewNumber() <= 0) {
            return false;
        }
        
        // 2. Non ha più engine funzionanti
        if (ship.getEnginePower() <= 0) {
            return false;
        }
        
        // 3. Rimane indietro rispetto al leader (implementazione semplificata)
        List<Player> routeRanking = getRouteRankingForRemainingPlayers();
        int trackLength = gameboard.getBoxes();
        
        if (!routeRanking.isEmpty()) {
            Player leader = routeRanking.get(0);
            int leaderPosition = leader.getRocket().getPosition();
            int currentPosition = rocket.getPosition();
            
            // Se il player è troppo indietro rispetto al leader
            if (leaderPosition >= currentPosition + trackLength) {
                return false;
            }
        }
        
        return true;
    }

    public void startFlightPhase() {
        // qui inizia la fase di volo
        currentPhase.setPhase(Phase.FLIGHT);
    }

    public void shuffleCards(){
        deck.mergeSubDecks();
    }

    /*
     * Controlla se il mazzo è finito e termina la partita
     */
    public Map<Player, Integer> checkDeck(){
        if (deck.isEmpty()){
            return endFlightPhase();
        }
        return null;
    }

    public void initializeCrew(Player player) {
        Ship ship = player.getShip();
        if (ship == null) return;

        for (Component comp : ship.getComponents()) {
            // Only components named exactly "Cabin" get crew. Cabins with brown or purple alien
            // life support are left empty for a possible alien.
            if (!comp.getName().equals("Cabin")) continue;

            Cabin cabin = (Cabin) comp;
            if (cabin.hasBrownAlienLifeSupport() || cabin.hasPurpleAlienLifeSupport()) continue;

            cabin.modifyCrewMembers(2);
            player.setCrew(player.getCrew() + 2);
        }
    }

    public void handleCrewRequest(int playerId, int x, int y, AlienColor alienColor) {
        Player player = getPlayer(playerId);
        if (player == null) throw new IllegalArgumentException("Giocatore non trovato");

        Ship ship = player.getShip();
        Component targetComponent = ship.getComponent(x, y);

        // Only components named exactly "Cabin" are accepted, so other cabin kinds are rejected.
        if (targetComponent == null || !targetComponent.getName().equals("Cabin") || targetComponent.getName().equals("MainCabin")) {
            throw new IllegalArgumentException("Posizione non valida o non è una cabina");
        }

        Cabin cabin = (Cabin) targetComponent;

        if (alienColor != AlienColor.NONE) {
            handleAlienAddition(player, cabin, alienColor);
        } else {
            handleCrewAddition(player, cabin);
        }
    }

    private void handleAlienAddition(Player player, Cabin cabin, AlienColor color) {
        if (!hasProperLifeSupport(player.getShip(), cabin, color)) {
            throw new RuntimeException("Nessun modulo di supporto vitale " + color + " adiacente");
        }

        // At most one alien of each color per ship.
        if (player.getShip().getAlienCount(color) >= 1) {
            throw new RuntimeException("È già presente un alieno " + color + " sulla nave");
        }

        if (!cabin.addAlien(color)) {
            throw new RuntimeException("Impossibile aggiungere alieno: cabina non idonea");
        }

        // An alien counts as one crew member; a human crew addition counts as two.
        player.setCrew(player.getCrew() + 1);
    }

    private void handleCrewAddition(Player player, Cabin cabin) {
        if (cabin.getCurrentAlien() != AlienColor.NONE) {
            throw new RuntimeException("La cabina è occupata da un alieno");
        }

        if (!cabin.modifyCrewMembers(2)) {
            throw new RuntimeException("Spazio insufficiente nella cabina");
        }

        player.setCrew(player.getCrew() + 2);
    }

    private boolean hasProperLifeSupport(Ship ship, Cabin cabin, AlienColor color) {
        int x = cabin.getX();
        int y = cabin.getY();

        // Looks at the four orthogonal neighbours only, not the diagonals.
        return checkAdjacent(ship, x - 1, y, color)
                || checkAdjacent(ship, x + 1, y, color)
                || checkAdjacent(ship, x, y - 1, color)
                || checkAdjacent(ship, x, y + 1, color);
    }

    private boolean checkAdjacent(Ship ship, int x, int y, AlienColor targetColor) {
        // x is checked against the number of rows and y against the length of row 0, so the grid
        // must be rectangular and non-empty.
        if (x < 0 || x >= ship.getGrid().length) return false;
        if (y < 0 || y >= ship.getGrid()[0].length) return false;

        Component adj = ship.getComponent(x, y);
        // Structural alien components do not count as life support.
        return adj != null &&
                adj.isAlienLifeSupport() &&
                adj.getAlienColor() == targetColor &&
                !adj.isAlienStructural();
    }

    public void removeAlien(int playerId, int x, int y) {
        Player player = getPlayer(playerId);
        Ship ship = player.getShip();
        Component component = ship.getComponent(x, y);

        if (component == null || !component.getName().equals("Cabin") || component.getName().equals("MainCabin")) {
            throw new IllegalArgumentException("Invalid cabin");
        }

        Cabin cabin = (Cabin) component;

        if (cabin.getCurrentAlien() != AlienColor.NONE) {
            cabin.removeAlien();
            int newCrew = player.getCrew() - 1;
            // Crew is clamped so it never goes below 0.
            player.setCrew(Math.max(newCrew, 0));
        }
    }

    public void orderPlayers() {
        // Highest position first, so getLeader and drawCard see the leader at index 0. Every
        // player must have a rocket.
        players.sort(Comparator.comparingInt((Player p) -> p.getRocket().getPosition()).reversed());
    }

    public void orderPlayersReverse() {
        players.sort(Comparator.comparingInt(p -> p.getRocket().getPosition()));
    }

    public int getLeader() {
        return players.getFirst().getId();
    }

    /**
     * Only the first player in the list may draw, so orderPlayers must have put the leader first.
     * ContextValidator is reset on every call, even one that then throws.
     */
    public Card drawCard(int playerId) {
        ContextValidator.reset();
        currentPlayer = players.getFirst();
        if(currentPlayer.getId() != playerId) {
            throw new RuntimeException("You are not the leader, you can't draw a card");
        } else {
            // Pesca una carta finchè non è diversa da CombatZone se c'è un solo giocatore
            do {
                currentCard = deck.drawCard();
            } while ((players.size() == 1) && (currentCard.getType() == EffectType.COMBATZONE));
            // A test flight combat zone resolves its first phase on its own. The loop calls
            // applyCardEffect for each player in list order and passes the turn after every player
            // but the last, because passTurn throws at the end of the list. These calls only
            // gather the players, the last one making current the player the phase falls on; the
            // call after the loop applies the phase to that player, once.
            if(currentCard.getType() == EffectType.COMBATZONE && currentCard.isTestFlight()) {
                for(Player player: getPlayers()) {
                    if(player.getId() == getPlayers().getLast().getId())
                        applyCardEffect(player, null);
                    else {
                        applyCardEffect(player, null);
                        passTurn();
                    }
                }
                applyCardEffect(getCurrentPlayer(), null);
            }
            return currentCard;
        }
    }


    public void setCurrentPlayer(Player currentPlayer) {
        this.currentPlayer = currentPlayer;
    }

    /**
     * Passa il turno al prossimo giocatore
     */
    public void passTurn() {
        try {
            setCurrentPlayer(players.get(players.indexOf(getCurrentPlayer()) + 1));
        } catch (IndexOutOfBoundsException e) {
            // If we reach the end of the player list, reset to the first player
            currentPlayer = players.getFirst();
            throw new IndexOutOfBoundsException(e.getMessage());
        }
    }

    /**
     * Applica l'effetto della carta corrente a un giocatore
     * @param player il giocatore
     * @return codice dell'esito dell'applicazione dell'effetto
     */
    public int applyCardEffect(Player player, Map<String, Object> parameters) {
        if(getCurrentCard() == null)
            throw new IllegalStateException("No current card selected");
        parameters = ContextValidator.preEffectValidation(player.getId(), parameters, this);
        if (ContextValidator.handleMultiPhaseEffect(player.getId(), this))
            return 0;
        if((player != getCurrentPlayer()) && (getCurrentCard().getType() != EffectType.METEORSWARM))
            throw new IllegalStateException("It's not your turn");
        Context context = (parameters == null) ? null : new Context(parameters);
        return currentCard.applyEffect(getPlayer(player.getId()), context) ? ContextValidator.isEffectResolved(player.getId(), this): 3;
    }

    public int setCardContext(Player player, Map<String, Object> parameters) {
        int res = ContextValidator.preCardContextValidation(this, player.getId(), parameters);
        // 2 is the validator's go-ahead code; any other code is passed back unchanged.
        if (res != 2)
            return res;
        Context context = new Context(parameters);
        currentCard.setCardContext(player, context);
        return ContextValidator.postCardContextValidation(this);
    }

    public Card getCurrentCard() {
        return currentCard;
    }

    /**
     * Abbandona la competizione per un giocatore
     * Il giocatore è rimosso dalla competizione e riceve metà del valore delle merci trasportate
     * 
     * @param playerId ID del player che abbandona la competizione
     */
    public void abandonRace(int playerId) {
        Player player = getPlayer(playerId);
        if (player == null || !remainingPlayers.contains(player)) {
            return; // Player non trovato o già abbandonato
        }

        // Calcola i crediti da dare: metà del valore delle merci, arrotondata per eccesso
        int totalGoods = calculateTotalGoods(player);

        // Half the goods value rounded up: 7 gives 4, 6 gives 3.
        int halfValue;
        if(totalGoods % 2 == 0){
            halfValue = totalGoods/2;
        } else {
            halfValue = totalGoods/2 + 1;
        }
        
        // Aggiungi metà dei crediti al player
        player.addCargoCredits(halfValue);

        // rimuovi tutte le merci dal carico
        clearGoods(player);

        // se abbandona rimane con tutti i componenti persi attuali
        int penalty = player.getLostComponents();
        // Lost components come off cosmic credits here. That is why endFlightPhase does not
        // subtract them again for eliminated players.
        player.addCosmicCredits(-penalty);

        // After this, getPlayer still finds the player through eliminatedPlayers.
        players.remove(player);

        // Rimuovi dalla lista dei giocatori rimanenti e aggiungi a quella degli eliminati
        remainingPlayers.remove(player);
        eliminatedPlayers.add(player);

        // Imposta il player come abbandonato
        player.setAbandoned(true);

        // eliminazione dei rockets
        gameboard.removeRockets(player.getRocket());
    }

    /**
     * Calcola il valore totale di tutte le merci nei cargo hold
     * @param player giocatore di cui calcolare le merci
     * @return il valore totale delle merci
     */
    private int calculateTotalGoods(Player player) {
        int total = 0;
        Ship ship = player.getShip();
        if (ship != null) {
            for(Component comp : ship.getComponents()) {
                // Exact class match, so instances of CargoHold subclasses are neither counted nor
                // cleared.
                if(comp.getClass().equals(CargoHold.class)) {
                    CargoHold cargo = (CargoHold) comp;
                    for(Good good : cargo.getContains()) {
                        total += good.getValue();
                    }
                }
            }
        }
        return total;
    }

    /**
     * Rimuove tutte le merci dal carico di un giocatore
     * @param player giocatore di cui svuotare il carico
     */
    private void clearGoods(Player player) {
        Ship ship = player.getShip();
        if (ship != null) {
            for(Component comp : ship.getComponents()) {
                if(comp.getClass().equals(CargoHold.class)) {
                    CargoHold cargo = (CargoHold) comp;
                    cargo.getContains().clear();
                }
            }
        }
    }

    /**
     * SellGoodsPhase implementation
     * Sells all goods from every CargoHold component and grants their value as cargo credits to the remaining players
     */
    public void sellGoodsPhase() {
        // Only players still in the race sell. Holds are emptied after summing, so a second call
        // pays 0.
        for(Player p : remainingPlayers) {
            if(p.getShip() != null) {
                // Calculate total goods value from all cargo holds and clear goods
                int totalGoodsValue = 0;
                List<Component> comps = p.getShip().getComponents();
                for(Component comp: comps) {
                    if(comp.getClass().equals(CargoHold.class)) {
                        CargoHold cargo = (CargoHold) comp;
                        List<Good> goods = cargo.getContains();
                        for(Good good : goods) {
                            totalGoodsValue += good.getValue();
                        }
                        cargo.getContains().clear();
                    }
                }
                p.addCargoCredits(totalGoodsValue);
            }
        }
    }

    /**
     * EndFlightPhase implementation
     * Gestisce l'abbandono automatico per i giocatori che non possono più continuare,
     * calcolando i crediti per l'abbandono e assegna il bonus finale con la classifica dei rocket
     * e determina l'ordine finale di arrivo
     */
    public Map<Player, Integer> endFlightPhase() {
        // Prima fai abbandonare tutti i giocatori che non possono più continuare

            // Gestisci l'abbandono automatico per i giocatori che non possono più continuare
            List<Player> remainingCopy = new ArrayList<>(remainingPlayers);
            for(Player p : remainingCopy) {
                if (!canContinuePlaying(p)) {
                    // Il player viene eliminato, e riceve solo la metà del valore delle merci
                    abandonRace(p.getId());
                }
            }

        // prima i giocatori non abbandonati vendono tutti i goods
        sellGoodsPhase();

        // Calcola i bonus giornata per i player rimasti
        List<Player> routeRanking = getRouteRankingForRemainingPlayers();
        int minExposed = calculateMinExposedForRemainingPlayers();
        
        Map<Player, Integer> scores = new HashMap<>();
        
        // Calcola i punteggi per i giocatori rimasti (che hanno completato la gara)
        for(Player p : remainingPlayers) {
            // Every player tied on the fewest exposed connectors gets the 2 points.
            int beauty = p.getShip().getExposedConnectors() == minExposed ? 2 : 0;
            int routeBonus = getRouteBonus(p, routeRanking);
            // Calcola il punteggio finale: somma di tutto
            int finalScore = p.getCosmicCredits() + p.getCargoCredits() + beauty + routeBonus - p.getLostComponents();
            scores.put(p, finalScore);
        }
        
        // I giocatori eliminati ricevono solo i crediti accumulati e ora partecipano alla classifica basata sui crediti
        for(Player p : eliminatedPlayers) {
            int finalScore = p.getCosmicCredits() + p.getCargoCredits();
            scores.put(p, finalScore);
        }
        
        List<Player> allPlayers = new ArrayList<>();
        allPlayers.addAll(remainingPlayers);
        allPlayers.addAll(eliminatedPlayers);
        List<Player> ranking = new ArrayList<>(allPlayers);
        // Ordina la classifica per punteggio decrescente (somma dei crediti per gli eliminati, punteggi calcolati per quelli rimasti)
        ranking.sort((p1, p2) -> scores.get(p2) - scores.get(p1));
        
        // Trasforma la lista ordinata in una mappa che ne mantiene l'ordine
        Map<Player, Integer> scoresByPlayer = new LinkedHashMap<>();
        for(Player p : ranking) {
            int finalScore = scores.get(p);
            scoresByPlayer.put(p, finalScore);
        }

        currentPhase.setPhase(Phase.FLIGHT_ENDED);
        return scoresByPlayer;
    }

    /**
     * Calcola il bonus giornata per un player
     */
    private int getRouteBonus(Player p, List<Player> routeRanking) {
        // Route bonus by place: first 4, second 3, third 2, fourth 1. A player missing from the
        // ranking gets indexOf -1 + 1 = 0, so the bonus is 0.
        return switch (routeRanking.indexOf(p)+1) {
            case 1 -> 4;
            case 2 -> 3;
            case 3 -> 2;
            case 4 -> 1;
            default -> 0;
        };
    }

    /**
     * Calcola la classifica di percorso per i giocatori rimasti
     */
    List<Player> getRouteRankingForRemainingPlayers() {
        List<Player> routeRanking = new ArrayList<>(remainingPlayers);
        routeRanking.sort((p1,p2) -> {
            // Players without a rocket rank last. Integer.compare avoids the overflow a
            // subtraction with MIN_VALUE would cause.
            int pos1 = p1.getRocket() != null ? p1.getRocket().getPosition() : Integer.MIN_VALUE;
            int pos2 = p2.getRocket() != null ? p2.getRocket().getPosition() : Integer.MIN_VALUE;
            return Integer.compare(pos2,pos1);
        });
        return routeRanking;
    }

    /**
     * Calcola il numero minimo di connettori esposti per i giocatori rimasti
     */
    private int calculateMinExposedForRemainingPlayers() {
        int minExposed = Integer.MAX_VALUE;
        for(Player p : remainingPlayers) {
            if(p.getShip() != null) {
                int exposed = p.getShip().getExposedConnectors();
                if(exposed < minExposed) minExposed = exposed;
            }
        }
        // Returns 0 when no remaining player has a ship.
        return minExposed == Integer.MAX_VALUE ? 0 : minExposed;
    }

    /**
     * Returns 2 when no human crew is left, 3 when the player is too far behind, and 0 otherwise.
     * Both losing cases abandon the race.
     */
    public int automaticLost(int playerId){
        int rocketPositionMax = 0;
        int rocketPos = 0;
        // Logica per sconfiggere un player
        // 1. Se il player non ha più equipaggio
        if (getPlayer(playerId).getShip().getCrewNumberWithoutAlien() == 0){
            try{
                abandonRace(playerId);
            } catch (Exception e){
                throw new RuntimeException(e);
            }
            return 2;
        }
        // 2. Se il player è arrivato troppo indietro
        for(Player player : getPlayers()){
            rocketPos = player.getRocket().getPosition();
            if(rocketPositionMax < rocketPos && player.getId() != playerId) {
                rocketPositionMax = rocketPos;
            }
        }
        // se il player è dietro al migliore di più di 24 caselle (livello 2) o 18 caselle (altrimenti)
        if (getPlayer(playerId).getRocket().getPosition() + (getLevel() == 2 ? 24 : 18) < rocketPositionMax) {
            try{
                abandonRace(playerId);
            } catch (Exception e){
                throw new RuntimeException(e);
            }
            return 3;
        }
        return 0;
    }

    /**
     * Esegue il controllo dei motori di un giocatore e ritorna un booleano.
     * Se non vi è almeno un motore attivo, il giocatore è eliminato
     * @return true se il giocatore è stato eliminato, false altrimenti
     */
    public boolean automaticEngineLost(int playerId){
        // Only components named exactly "Engine" are checked, and a ship with none counts as
        // having no active engine. The turn is passed while the player is still in the list, so it
        // goes to the next one.
        if(getPlayer(playerId).getShip().getComponents().stream().filter(c -> c.getName().equals("Engine")).noneMatch(Component::isActive)){
            passTurn();
            abandonRace(playerId);
            return true;
        } else
            return false;
    }

    /**
     * Keyed by player id. Every listed player must have a rocket.
     */
    public Map<Integer, Integer> getUpdatedPositions() {
        Map<Integer, Integer> positions = new HashMap<>();
        for(Player p : getPlayers()) {
            positions.put(p.getId(), p.getRocket().getPosition());
        }
        return positions;
    }

}
