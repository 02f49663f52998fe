/*
 * A card resolved over several calls. Each call to applyEffect takes cabin coordinates x and y
 * from the context and removes one crew member from that cabin. When the call count reaches
 * lostCrewMembers, the player gains gainedCoins and the rocket moves back lostDays. The count
 * lives in the card instance and returns to zero after the final step.
 */
package it.welletor.ingsw.is25am31.model.cards;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.player.Player;

public class AbandonedShipCard extends Card {

    private static final long serialVersionUID = 977481406698157353L;
    private final int gainedCoins;
    private final int lostCrewMembers;
    private final int lostDays;
    /**
     * Counts completed removals across calls. It only advances after every check has passed, so a
     * call that throws does not use up a step.
     */
    private int timesCalled=0;


    public AbandonedShipCard(@JsonProperty("id") int id, @JsonProperty("level") int level, @JsonProperty("name") String name, @JsonProperty("testFlight") boolean testFlight, @JsonProperty("gainedCoins") int gainedCoins, @JsonProperty("lostCrewMembers") int lostCrewMembers, @JsonProperty("lostDays") int lostDays) {
        super(id, level, name, testFlight);
        this.gainedCoins = gainedCoins;
        this.lostCrewMembers = lostCrewMembers;
        this.lostDays = lostDays;
    }

    @Override
    public int getCrewMembers() {
        return lostCrewMembers;
    }


    @Override
    public EffectType getType() {
        return EffectType.ABANDONED;
    }

    @Override
    public int getIterations() {
        // One call per crew member to lose: with lostCrewMembers 3, the third successful call is
        // the one that pays out.
        return lostCrewMembers;
    }

    @Override
    public boolean applyEffect(Player player, Context context){
        if(context.getParameters("x",Integer.class)==null || context.getParameters("y",Integer.class)==null){
            throw new IllegalArgumentException("Invalid parameters");
        }
        Component component = player.getShip().getComponent(context.getParameters("x",Integer.class), context.getParameters("y",Integer.class));
        // -1 marks a component that is not a cabin and 0 an empty cabin. Both throw before
        // anything changes, so the player can repeat the step with other coordinates.
        if(component.getCrewMembers()==-1){
            throw new RuntimeException("Selected component isn't a cabin");
        }
        if(component.getCrewMembers()==0){
            throw new RuntimeException("Selected cabin has no crew members inside");
        }
        component.modifyCrewMembers(-1);
        timesCalled++;
        // For example, with 2 crew to lose: the first call returns false, and the second adds the
        // coins, moves the rocket back, resets the count and returns true.
        if(timesCalled==getIterations()){
            player.addCosmicCredits(gainedCoins);
            player.getRocket().changePosition(-lostDays);
            timesCalled = 0;
            return true;
        }
        return false;
    }

    @Override
    public String[] getAsciiArt() {
        return new String[]{
                "Carta: " + name,
                "Livello: " + level,
                "Facoltativa: " + "Sì",
                "Effetto:",
                "- Scarica " + lostCrewMembers + " membri da cabine a scelta",
                "- Guadagna " + gainedCoins + " crediti",
                "- Perde " + lostDays + " giorni di volo",
                "Comandi: 'accept' per accettare, 'decline'" ,
                "per rifutare e passare la carta al prossimo" ,
                "giocatore, 'set <x> <y>' per settare la " ,
                "posizione della cabina da cui rimovere 1 membro " ,
                "dell'equipaggio (da fare tante volte quanti" ,
                "sono i membri totali da rimuovere)"
        };
    }


}
