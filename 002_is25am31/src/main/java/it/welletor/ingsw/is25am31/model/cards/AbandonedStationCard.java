/*
 * A card with a crew requirement that setCardContext checks before the effect starts. Each
 * applyEffect call loads one good, named in the context, into the cargo hold at x and y. The good
 * must still be in gainedGoods, and it is removed from that list once stored. When the list
 * empties, or when the player calls with a null context to stop early, the rocket moves back
 * lostDays and true is returned. Because gainedGoods is consumed as goods are loaded,
 * getIterations and getAsciiArt report what is left rather than the card's starting contents.
 */
package it.welletor.ingsw.is25am31.model.cards;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.components.Good;
import it.welletor.ingsw.is25am31.model.player.Player;

import java.util.List;

public class AbandonedStationCard extends Card {

    private static final long serialVersionUID = -3611686521088705397L;
    private final int crewMembers;
    /**
     * Mutable list shared with the deserialized card; every successful load shortens it for good.
     */
    private final List <Good> gainedGoods;
    private final int lostDays;
    private int timesCalled=0;

    public AbandonedStationCard(@JsonProperty("id") int id, @JsonProperty("level") int level, @JsonProperty("name") String name, @JsonProperty("testFlight") boolean testFlight, @JsonProperty("crewMembers") int crewMembers, @JsonProperty("gainedGoods") List<Good> gainedGoods, @JsonProperty("lostDays") int lostDays) {
        super(id, level, name, testFlight);
        this.crewMembers = crewMembers;
        this.gainedGoods = gainedGoods;
        this.lostDays = lostDays;
    }

    @Override
    public int getCrewMembers() {
        return crewMembers;
    }

    @Override
    public int getIterations(){
        // Counts the goods still available: after one of RED and BLUE has been loaded, this
        // returns 1.
        return gainedGoods.size();
    }

    @Override
    public EffectType getType() {
        return EffectType.ABANDONED;
    }

    @Override
    public void setCardContext(Player player,Context context){
        // Only checks the crew count; no crew is removed. Refusal reaches the caller as an
        // exception.
        if(player.getShip().getCrewNumber()<crewMembers){
            throw new RuntimeException("Your ship doesn't have enough crew members");
        }
    }

    @Override
    public boolean applyEffect(Player player, Context context) {
        // A null context ends loading early: the goods left stay in gainedGoods unloaded, and the
        // day penalty still applies.
        if(context==null){
            player.getRocket().changePosition(-lostDays);
            return true;
        }
        if(context.getParameters("Good",String.class)==null || context.getParameters("x",Integer.class)==null || context.getParameters("y",Integer.class)==null){
            throw new IllegalArgumentException("Invalid parameters");
        }
        boolean flag = false;
        Component component = player.getShip().getComponent(context.getParameters("x",Integer.class), context.getParameters("y",Integer.class));
        if(!component.getName().equals("CargoHold")){
            throw new RuntimeException("Selected component isn't a cargo hold");
        }
        Good requested = Good.parseGood(context.getParameters("Good", String.class));
        // Good is an enum (see the switch in getAsciiArt), so equals compares identity. This only
        // checks that the requested colour is still on offer.
        for (Good g : gainedGoods) { if (g.equals(requested)) { flag = true; break; } }
        if(!flag){
            throw new RuntimeException("Requested good is not in the list of available goods");
        }
        // The hold is asked to store the good before the list is touched, so a rejected good stays
        // available for another attempt.
        if(!component.addContains(requested)){
            throw new RuntimeException("Selected cargo hold can't hold selected good");
        }
        // List.remove(Object) drops only the first equal element, so a list like [RED, RED] needs
        // two separate loads.
        gainedGoods.remove(requested);
        timesCalled++;
        // Completion depends on the list being empty, not on timesCalled.
        if(gainedGoods.isEmpty()){
            player.getRocket().changePosition(-lostDays);
            timesCalled = 0;
            return true;
        }
        return false;
    }


    @Override
    public String[] getAsciiArt() {
        // The switch covers all four colours. An empty list turns into "Nessuna".
        String listaMerci = gainedGoods.stream().map(good -> switch (good) {
            case RED -> "Rosso";
            case BLUE -> "Blu";
            case GREEN -> "Verde";
            case YELLOW -> "Giallo";
        }).reduce((a, b) -> a + ", " + b).orElse("Nessuna");


        return new String[]{
                "Carta: " + name,
                "Livello: " + level,
                "Facoltativa: " + "Sì",
                "Effetto:",
                "- Ottieni le seguenti merci: " + listaMerci,
                "- Da posizionare nei Cargo Hold (una per turno)",
                "- Richiede " + crewMembers + " membri dell'equipaggio",
                "- Perdi " + lostDays + " giorni di volo al termine",
                "Comandi: 'accept' per accettare la carta, 'decline'" ,
                "per rifiutarla e passarla al prossimo giocatore," ,
                "'set <color> <x> <y>' per settare il colore della" ,
                "merce da caricare e le coordinate della stiva in" ,
                "cui caricarla. 'apply' se le merci non sono finite" ,
                "per resitituire le rimanenti alla banca."
        };
    }
}
