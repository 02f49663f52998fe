package it.welletor.ingsw.gc14.Model.Cards.Building.Effects;

import it.welletor.ingsw.gc14.Model.Cards.Building.EffectType;
import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Inventor;
import it.welletor.ingsw.gc14.Model.Player;

import java.util.HashMap;

/**
 * Building con ID 4: {@code INVENTOR_PAIR}.
 * Al momento dell'acquisto registra il numero di coppie di Inventor già possedute.
 * In seguito premia ogni nuova coppia di Inventor con {@value #FOOD_PER_INVENTOR_PAIR} cibo.
 */
public class Building4 extends BuildingCard {

    /**
     * Food per new pair, e.g. going from 1 to 3 pairs pays 6.
     */
    private static final int FOOD_PER_INVENTOR_PAIR = 3;

    /**
     * Both start at the Java defaults, false and 0, because the constructors do not set them.
     */
    private boolean purchased;
    private int numPair;

    /**
     * Costruttore senza immagine.
     * <pre>
     * BuildingCard bCard = new Building4(era, price, prestigeValue);
     * </pre>
     *
     * @param era             era della carta
     * @param price           costo in cibo
     * @param prestigeValue         prestigio base
     */
    public Building4(int era, int price, int prestigeValue) {
        super(era, price, prestigeValue);
        effectType = EffectType.INVENTOR_PAIR;
        effectId = 4;
    }

    /**
     * Costruttore con immagine.
     * <pre>
     * BuildingCard bCard = new Building4(pathIMG, era, price, prestigeValue);
     * </pre>
     *
     * @param idIMG           identificativo dell'immagine
     * @param era             era della carta
     * @param price           costo in cibo
     * @param prestigeValue prestigio base
     */
    public Building4(String idIMG, int era, int price, int prestigeValue) {
        super(idIMG, era, price, prestigeValue);
        effectType = EffectType.INVENTOR_PAIR;
        effectId = 4;
    }

    /**
     * Inizializza {@code numPair} con le coppie di Inventor già possedute prima del primo acquisto.
     *
     * @param player giocatore da cui conteggiare le coppie
     */
    public void initialize(Player player) {
        // Runs only once, so later calls keep the baseline taken at the first purchase.
        if(purchased) return;
        HashMap<Integer, Integer> map = new HashMap<>();
        // Pre-fills icons 0 to 9 with zero; an icon outside that range is still counted, because
        // merge adds a missing key.
        for (int i = 0; i < 10; i++) {
            map.put(i, 0);
        }
        for (Inventor inv : player.getInventors()) {
            map.merge(inv.getIcon(), 1, Integer::sum);
        }
        numPair = 0;
        for (Integer i : map.values()) {
            // Pairs are counted per icon with integer division, e.g. three Inventors with icon 2
            // and one with icon 5 make 1 pair.
            numPair += i / 2;
        }
        purchased = true;
    }

    /**
     * Acquista la carta Building4 e imposta {@code numPair} al numero di coppie di Inventor
     * già possedute al momento dell'acquisto.
     *
     * @param player giocatore di destinazione
     *
     * @return {@code true} se l'acquisto è avvenuto, {@code false} altrimenti
     */
    @Override
    public boolean buy(Player player) {
        if(!super.buy(player)) return false;
        initialize(player);
        return true;
    }

    @Override
    public BuildingCard clone(){
        // The copy starts unpurchased with zero pairs.
        return new Building4(getIdIMG(), getEra(), getPrice(), getPrestigeValue());
    }

    /**
     * Applica l'effetto di Building4 al giocatore.
     *
     * <pre>
     * buildingCard.applyEffect(player); // controlla se player ha Building4
     * </pre>
     *
     * @param player      giocatore a cui applicare l'effetto
     *
     * @throws IllegalArgumentException se la carta non è posseduta dal giocatore
     */
    @Override
    public void applyEffect(Player player) throws IllegalArgumentException{
        if (!player.getBuildingCards().contains(this)) throw new IllegalArgumentException();
        HashMap<Integer, Integer> map = new HashMap<>();
        for (int i = 0; i < 10; i++) {
            map.put(i, 0);
        }
        for (Inventor inv : player.getInventors()) {
            map.merge(inv.getIcon(), 1, Integer::sum);
        }
        int temp = 0;
        for (Integer i : map.values()) {
            temp += i / 2;
        }
        // No food unless the pair count has risen above the baseline.
        if(temp <= numPair) return;

        player.addFood(FOOD_PER_INVENTOR_PAIR * (temp - numPair));
        // Raises the baseline so the same pairs are not paid again.
        numPair = temp;
    }
}
