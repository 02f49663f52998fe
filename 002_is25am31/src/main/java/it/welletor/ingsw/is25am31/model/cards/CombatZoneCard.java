/*
 * A mandatory card resolved as a sequence of steps indexed by timesCalled. Each applyEffect call
 * runs the step for the current index and then increments it. When the index reaches getIterations
 * it resets to zero and the call returns true. Step 0 moves the rocket back lostDays, the middle
 * steps remove crew (level 1) or goods and batteries (level 2), and the final steps resolve cannon
 * hits using a dice result from the context. setCardContext activates double engines or cannons
 * for the current step, and getAllowedPlayer chooses who acts by the lowest crew, engine or cannon
 * value. All three read the same counter, so they describe the same step only between increments.
 */
package it.welletor.ingsw.is25am31.model.cards;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.components.Good;
import it.welletor.ingsw.is25am31.model.player.Player;

import java.util.Comparator;
import java.util.List;

/**
 * This class represents a combat zone card
 */

public class CombatZoneCard extends Card {

    private static final long serialVersionUID = 3895321096611498168L;
    private final int lostDays;
    private final int lostGoods;
    private final int lostCrewMembers;
    private final List <CannonHit> cannonHits;
    /**
     * Shared step index read by setCardContext, applyEffect and getAllowedPlayer. It advances once
     * per applyEffect call, after the level method has run.
     */
    private int timesCalled = 0;

    public CombatZoneCard(@JsonProperty("id") int id, @JsonProperty("level") int level, @JsonProperty("name") String name, @JsonProperty("testFlight") boolean testFlight,  @JsonProperty("lostGoods") int lostGoods, @JsonProperty("cannonHits") List<CannonHit> cannonHits, @JsonProperty("lostDays")int lostDays,  @JsonProperty("lostCrewMembers") int lostCrewMembers) {
        super(id, level, name, testFlight);
        this.lostGoods = lostGoods;
        this.lostCrewMembers = lostCrewMembers;
        this.cannonHits = cannonHits;
        this.lostDays = lostDays;
    }

    @Override
    public EffectType getType() {
        return EffectType.COMBATZONE;
    }

    @Override
    public int getIterations(){
        // Level 1 takes 1 + lostCrewMembers + hits steps, and level 2 takes 1 + lostGoods + hits.
        // For example, level 2 with 3 goods and 4 hits gives 8 steps: 0 for days, 1 to 3 for
        // goods, 4 to 7 for hits. The level methods use fixed phase boundaries (2 and 3), so hit
        // indexing lines up with this count only when lostCrewMembers is 2 or lostGoods is 3.
        return level==1?1+lostCrewMembers+cannonHits.size():1+lostGoods+cannonHits.size();
    }

    @Override
    public void setCardContext(Player player, Context context){
        // Level 1 activates nothing at step 0, engines at steps 1 and 2, and cannons from step 3
        // on. Level 2 activates cannons at step 0 and engines at steps 1 to 3. The four
        // coordinates are passed to the ship as given.
        if(level==1){
            if(timesCalled>0 && timesCalled<3){
                player.getShip().activateEngine(context.getParameters("x1",Integer.class), context.getParameters("y1",Integer.class), context.getParameters("x2",Integer.class), context.getParameters("y2",Integer.class));
            }else if(timesCalled>=3){
                player.getShip().activateCannon(context.getParameters("x1",Integer.class), context.getParameters("y1",Integer.class), context.getParameters("x2",Integer.class), context.getParameters("y2",Integer.class));
            }
        }else if(level==2){
            if(timesCalled==0){
                player.getShip().activateCannon(context.getParameters("x1",Integer.class), context.getParameters("y1",Integer.class), context.getParameters("x2",Integer.class), context.getParameters("y2",Integer.class));
            }else if(timesCalled>0 &  timesCalled<4){
                player.getShip().activateEngine(context.getParameters("x1",Integer.class), context.getParameters("y1",Integer.class), context.getParameters("x2",Integer.class), context.getParameters("y2",Integer.class));
            }
        }
    }

    @Override
    public boolean applyEffect(Player player, Context context) {
        // The level method returns true at phase ends (after the day loss and after the last
        // removal). This lets the caller tell that a phase is over before the whole card is.
        boolean res;
        if(level==1){
            res = applyEffectLevel1(player, context);
        }else{
            res = applyEffectLevel2(player, context);
        }
        // The increment comes after the level method, so that method sees the index of the step it
        // is running. An exception skips the increment and leaves the step to be retried.
        timesCalled++;
        System.out.println("carta chiamata: " + timesCalled + " volte");
        System.out.println("getiterations: " + getIterations());
        // Level 1 with 2 crew and 2 hits has 5 steps: the call at index 4 resolves the second hit,
        // the counter reaches 5, and it resets and the call returns true.
        if(timesCalled==getIterations()){
            timesCalled = 0;
            res = true;
        }
        return res;

    }


    private boolean applyEffectLevel1(Player player, Context context){
        // Step 0 applies the day penalty and ends its phase immediately.
        if(timesCalled==0) {
            player.getRocket().changePosition(-lostDays);
            return true;
        }

        if(timesCalled<=2){
            // A null context lets a player with no crew skip removal, but only when the ship's
            // crew count is zero. Setting the counter to 2 makes the following increment land on
            // 3, the first cannon step.
            if(context==null){
                if(player.getShip().getCrewNumber()==0) {
                    timesCalled = 2;
                    return true;
                }
                throw new RuntimeException("You still have crew members to remove");
            }
            if(context.getParameters("x",Integer.class)==null || context.getParameters("y",Integer.class)==null) {
                throw new IllegalArgumentException("Invalid parameters");
            }
            Component component = player.getShip().getComponent(context.getParameters("x", Integer.class), context.getParameters("y", Integer.class));
            if(component.getCrewMembers()==-1){
                throw new RuntimeException("Selected component isn't a cabin");
            }
            // The cabin is validated before it is modified, so a bad choice throws without taking
            // crew and without advancing the step.
            if(component.getCrewMembers()==0) {
                throw new RuntimeException("Selected cabin has no crew members inside");
            }
            component.modifyCrewMembers(-1);
            // The second removal closes the crew phase.
            if(timesCalled==2)return true;
        }else{
            try{
                // If diceResult is missing, unboxing null for the comparison throws
                // NullPointerException, which is turned into the same message. A value of 0 also
                // counts as not rolled.
                if(context.getParameters("diceResult",Integer.class)==0){
                    throw new RuntimeException("Dice must be rolled first");
                }
            }catch(NullPointerException e){
                throw new RuntimeException("Dice must be rolled first");
            }
            Integer x1 = context.getParameters("x1",Integer.class);
            Integer y1 = context.getParameters("y1",Integer.class);
            Integer x2 = context.getParameters("x2",Integer.class);
            Integer y2 = context.getParameters("y2",Integer.class);
            // A shield is activated only when all four coordinates are present. Otherwise the hit
            // is resolved without one.
            if(x1!=null && y1!=null && x2!=null && y2!=null)
                player.getShip().activateShield(x1,y1,x2,y2);
            // Step 3 resolves cannonHits[0] and step 4 resolves cannonHits[1].
            player.getShip().hitByCannon(context.getParameters("diceResult",Integer.class),cannonHits.get(timesCalled-3).getSide(),cannonHits.get(timesCalled-3).getSize());
        }
        return false;
    }

    private boolean applyEffectLevel2(Player player, Context context){
        // Level 2 also starts with the day penalty as a phase of its own.
        if(timesCalled==0) {
            player.getRocket().changePosition(-lostDays);
            System.out.println("Perdita di giorni di volo");
            return true;
        }

        if(timesCalled<=3){
            // Skipping is allowed only when the ship has neither goods nor batteries. A counter of
            // 3 becomes 4 after the increment, so the next step is the first cannon hit.
            if(context==null){
                if(player.getShip().getBatteryCount()+player.getShip().getGoodCount()==0) {
                    timesCalled = 3;
                    System.out.println("Fine effetto merci");
                    return true;
                }
                throw new RuntimeException("You still have goods and/or batteries to remove");
            }
            // The Good parameter is required even when the step ends up removing a battery, which
            // ignores it.
            if(context.getParameters("x",Integer.class)==null || context.getParameters("y",Integer.class)==null || context.getParameters("Good",String.class)==null)
                throw new IllegalArgumentException("Invalid parameters");
            // Goods are taken first, and batteries only once no goods remain on the ship.
            if(player.getShip().getGoodCount()>0) {
                player.getShip().removeGoods(context.getParameters("x", Integer.class), context.getParameters("y", Integer.class), Good.parseGood(context.getParameters("Good", String.class)));
            } else if (player.getShip().getBatteryCount()>0) {
                player.getShip().removeBattery(context.getParameters("x", Integer.class), context.getParameters("y", Integer.class));
            }else{
                throw new RuntimeException("No goods or batteries to remove");
            }
            // The third removal closes the goods phase.
            if(timesCalled==3)return true;
        }else{
            try{
                if(context.getParameters("diceResult",Integer.class)==0){
                    throw new RuntimeException("Dice must be rolled first");
                }
            }catch(NullPointerException e){
                throw new RuntimeException("Dice must be rolled first");
            }
            Integer x1 = context.getParameters("x1",Integer.class);
            Integer y1 = context.getParameters("y1",Integer.class);
            Integer x2 = context.getParameters("x2",Integer.class);
            Integer y2 = context.getParameters("y2",Integer.class);
            if(x1!=null && y1!=null && x2!=null && y2!=null)
                player.getShip().activateShield(x1,y1,x2,y2);
            System.out.println("Dadi "+timesCalled);
            System.out.println(context.getParameters("diceResult",Integer.class) + " " + cannonHits.get(timesCalled-4).getSide() + " " + cannonHits.get(timesCalled-4).getSize() + " " + (timesCalled-4));
            // Steps 4 to 7 map to cannonHits[0] to cannonHits[3].
            player.getShip().hitByCannon(context.getParameters("diceResult",Integer.class),cannonHits.get(timesCalled-4).getSide(),cannonHits.get(timesCalled-4).getSize());
        }
        return false;
    }

    @Override
    public String[] getAsciiArt() {
        String[] effettiLivello1 = {
                "Carta: " + name,
                "Livello: " + level,
                "Facoltativa: " + "No",
                "Effetto Livello 1:",
                "- Il giocatore con meno equipaggio perde " + lostDays,
                " giorni di volo",
                "- Il giocatore con meno potenza motore perde " + lostCrewMembers,
                " membri dell'equipaggio da cabine",
                "- Il giocatore con meno potenza cannoni subisce " ,
                cannonHits.size() + " colpi di cannone",
                "Comandi : prima fase: 'apply' per applicare",
                "l'effetto. Seconda fase: 'set <x1> <y1> <x2> <y2>'",
                "Dove x1 e y1 sono le coordinate del motore doppio",
                "da attivare e x2 e y2 sono le coordinate del vano" ,
                "batterie da cui rimuovere il segnalino batteria,",
                "una volta attivati i motori scrivi 'apply'",
                "se sei il giocatore con la minore potenza motore,",
                "dovrai usare 'set <x> <y>' per scegliere da quale",
                "cabina rimuovere i membri dell'equipaggio.",
                "terza fase: 'set <x1> <y1> <x2> <y2>'",
                "Dove x1 e y1 sono le coordinate del cannone doppio",
                "da attivare e x2 e y2 sono le coordinate del vano" ,
                "batterie da cui rimuovere il segnalino batteria,",
                "una volta attivati i cannoni scrivi 'apply'.",
                "Se sei il giocatore con meno potenza cannoni",
                "dovrai scrivere 'roll dice' per tirare i dadi per",
                "stabilire dove verrai colpito dalle cannonate,",
                "e 'apply' oppure 'set shield <x1> <y1> <x2> <y2>'",
                "per essere colpito dalla cannonata.",
                "x1 e y1 sono le coordinate dello scudo mentre",
                "x2 e y2 sono le coordinate della batteria",
                "CANNONATA 1: Small Back",
                "CANNONATA 2: Large Back"
        };

        String[] effettiLivello2 = {
                "Carta: " + name,
                "Livello: " + level,
                "Facoltativa: " + "No",
                "Effetto Livello 2:",
                "- Il giocatore con meno potenza cannoni perde " + lostDays,
                " giorni di volo",
                "- Il giocatore con meno potenza motore perde " + lostGoods,
                " merci o batterie",
                "- Il giocatore con meno equipaggio subisce " ,
                cannonHits.size() + " colpi di cannone",
                "Comandi: prima fase: 'set <x1> <y1> <x2> <y2>'",
                "Dove x1 e y1 sono le coordinate del cannone doppio",
                "da attivare e x2 e y2 sono le coordinate del vano" ,
                "batterie da cui rimuovere il segnalino batteria,",
                "una volta attivati i cannoni scrivi 'apply'",
                "seconda fase: 'set <x1> <y1> <x2> <y2>'",
                "Dove x1 e y1 sono le coordinate del motore doppio",
                "da attivare e x2 e y2 sono le coordinate del vano" ,
                "batterie da cui rimuovere il segnalino batteria,",
                "una volta attivati i motori scrivi 'apply'",
                "se sei il giocatore con la minore potenza motore,",
                "dovrai usare 'set <color> <x> <y>' se richiesto per",
                "scegliere da quale stiva rimuovere le merci." ,
                "terza fase: 'apply' per applicare.",
                "se sei il giocatore con meno membri dell'equipaggio",
                "dovrai scrivere 'roll dice' per tirare i dadi per",
                "stabilire dove verrai colpito dalle cannonate",
                "CANNONATA 1: Small Front",
                "CANNONATA 2: Small Left",
                "CANNONATA 3: Large Back",
                "CANNONATA 4: Small Right"
        };
        // The text shown follows the card level.
        return level==1?effettiLivello1:effettiLivello2;

    }


    /**
     * Returns the id of the player who must act at the current step. Each step picks the lowest
     * value with Stream.min, and an empty list throws NoSuchElementException. The branch is chosen
     * by isTestFlight rather than by level.
     */
    public int getAllowedPlayer(List<Player> players){
        return switch (timesCalled) {
            // Step 0 picks the lowest crew count on test-flight cards and the lowest cannon power
            // on the others.
            case 0 -> isTestFlight()
                    ? players.stream().min(Comparator.comparingInt(p -> p.getShip().getCrewNumber())).map(Player::getId).orElseThrow()
                    : players.stream().min(Comparator.comparingDouble(p -> p.getShip().getCannonPower())).map(Player::getId).orElseThrow();
            // Steps 1 and 2 always pick the lowest engine power.
            case 1, 2 -> players.stream().min(Comparator.comparingInt(p -> p.getShip().getEnginePower())).map(Player::getId).orElseThrow();
            // Step 3 picks the lowest cannon power on test-flight cards and the lowest engine
            // power otherwise.
            case 3 -> isTestFlight()
                    ? players.stream().min(Comparator.comparingDouble(p -> p.getShip().getCannonPower())).map(Player::getId).orElseThrow()
                    : players.stream().min(Comparator.comparingInt(p -> p.getShip().getEnginePower())).map(Player::getId).orElseThrow();
            // Steps from 4 on pick the lowest cannon power on test-flight cards and the lowest
            // crew count otherwise.
            default -> isTestFlight()
                    ? players.stream().min(Comparator.comparingDouble(p -> p.getShip().getCannonPower())).map(Player::getId).orElseThrow()
                    : players.stream().min(Comparator.comparingInt(p -> p.getShip().getCrewNumber())).map(Player::getId).orElseThrow();
        };


    }

}
