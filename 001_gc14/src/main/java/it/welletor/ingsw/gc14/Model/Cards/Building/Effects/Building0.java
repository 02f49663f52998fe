package it.welletor.ingsw.gc14.Model.Cards.Building.Effects;

import it.welletor.ingsw.gc14.Model.Cards.Building.EffectType;
import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.CharacterType;
import it.welletor.ingsw.gc14.Model.Player;

/**
 * Building con ID 0: {@code CARD_SET}.
 * Una volta acquistato, traccia ad ogni {@link #applyEffect} il numero di Character
 * sets aggiuntivi completati e assegna {@value #FOOD_PER_CHARACTER_SET} cibo per
 * ogni nuovo set completato.
 */
public class Building0 extends BuildingCard {

    /**
     * Food paid per newly completed set, e.g. going from 1 to 3 sets pays 10.
     */
    private static final int FOOD_PER_CHARACTER_SET = 5;

    /**
     * Makes initialize run only once, so a later call cannot reset the baseline.
     */
    private boolean purchased;
    /**
     * Sets already counted; only sets beyond this number earn food.
     */
    private int numSet;

    /**
     * Costruttore con immagine.
     * <pre>
     * BuildingCard bCard = new Building0(pathIMG, era, price, prestigeValue);
     * </pre>
     *
     * @param idImage    identificativo dell'immagine
     * @param era        era della carta
     * @param price      costo in cibo
     * @param prestigeValue        punti base
     */
    public Building0(String idImage, int era, int price, int prestigeValue) {
        super(idImage, era, price, prestigeValue);
        effectType = EffectType.CARD_SET;
        effectId = 0;
        purchased = false;
        numSet          = 0;
    }

    /** Costruttore senza immagine. */
    public Building0(int era, int price, int prestigeValue) {
        super(era, price, prestigeValue);
        effectType = EffectType.CARD_SET;
        effectId = 0;
        purchased = false;
        numSet          = 0;
    }

    /**
     * Acquista la carta Building0 e imposta {@code numSet} al numero di Character
     * sets già completi al momento dell'acquisto.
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

    /**
     * Inizializza {@code numSet} con il numero di Set già completi prima del primo acquisto.
     *
     * @param player giocatore da cui conteggiare i Set
     */
    public void initialize(Player player) {
        if(purchased) return;
        // Starts from the Inventor count and keeps the lowest count of any type; that minimum is
        // the number of complete sets, e.g. counts 3, 2 and 4 give 2.
        numSet = player.getNType(CharacterType.INVENTOR);
        for (CharacterType type : CharacterType.values()) {
            if (player.getNType(type) <= numSet) {
                numSet = player.getNType(type);
            }
        }
        purchased = true;
    }

    @Override
    public BuildingCard clone(){
        // The copy starts with purchased false and numSet 0, so its baseline is taken again when
        // it is bought.
        return new Building0(getIdIMG(), getEra(), getPrice(), getPrestigeValue());
    }

    /**
     * Applica l'effetto di Building0 al giocatore.
     *
     * <pre>
     * buildingCard.applyEffect(player); // controlla se player ha Building0
     * </pre>
     *
     * @param player      giocatore a cui applicare l'effetto
     *
     * @throws IllegalArgumentException se la carta non è posseduta dal giocatore
     */
    @Override
    public void applyEffect(Player player) throws IllegalArgumentException{
        // Only a card in the player's Building list pays out.
        if (!player.getBuildingCards().contains(this)) throw new IllegalArgumentException();
        int min_temp = player.getNType(CharacterType.INVENTOR);
        for (CharacterType type : CharacterType.values()) {
            if (player.getNType(type) <= min_temp) {
                min_temp = player.getNType(type);
            }
        }
        // No food unless the set count has risen above the baseline, including when it has fallen.
        if (min_temp <= numSet) return;

        player.addFood(FOOD_PER_CHARACTER_SET * (min_temp - numSet));
        // Advances the baseline so the same sets are never paid twice.
        numSet = min_temp;
    }
}
