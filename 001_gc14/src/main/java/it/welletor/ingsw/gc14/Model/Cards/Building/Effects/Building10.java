package it.welletor.ingsw.gc14.Model.Cards.Building.Effects;

import it.welletor.ingsw.gc14.Model.Cards.Building.EffectType;
import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.CharacterType;
import it.welletor.ingsw.gc14.Model.Player;

/**
 * Building con ID 10: {@code FINAL}.
 * Assegna {@value #PRESTIGE_PER_CHARACTER_SET} punti prestigio
 * per ogni Characters Set completo posseduto.
 */
public class Building10 extends BuildingCard {

    /**
     * Prestige per complete set, e.g. 2 sets give 12.
     */
    private static final int PRESTIGE_PER_CHARACTER_SET = 6;

    /**
     * Costruttore con immagine. Il campo {@code effectId} viene fissato a 10.
     * <pre>
     * BuildingCard bCard = new Building10(pathIMG, era, price, prestigeValue);
     * </pre>
     *
     * @param idIMG           identificativo dell'immagine
     * @param era             era della carta
     * @param price           costo in cibo
     * @param prestigeValue prestigio base
     */
    public Building10(String idIMG, int era, int price, int prestigeValue) {
        super(idIMG, era, price, prestigeValue);
        effectType = EffectType.FINAL;
        effectId = 10;
    }

    /**
     * Costruttore senza immagine.
     * <pre>
     * BuildingCard bCard = new Building10(era, price, prestigioBase);
     * </pre>
     *
     * @param era    era della carta
     * @param price  costo in cibo
     * @param prestigioBase  prestigio base
     */
    public Building10(int era, int price, int prestigioBase) {
        super(era, price, prestigioBase);
        effectType = EffectType.FINAL;
        effectId = 10;
    }

    @Override
    public BuildingCard clone(){
        return new Building10(getIdIMG(), getEra(), getPrice(), getPrestigeValue());
    }

    /**
     * Applica l'effetto di Building10 al giocatore.
     * Assegna {@value #PRESTIGE_PER_CHARACTER_SET} prestigio per ogni Character Set completo.
     *
     * <pre>
     * buildingCard.applyEffect(player); // controlla se player ha Building10
     * </pre>
     *
     */
    @Override
    public void applyEffect(Player player) throws IllegalArgumentException{
        // Throws unless this card is in the player's Building list.
        if (!player.getBuildingCards().contains(this)) throw new IllegalArgumentException();
        // The lowest count over all Character types is the number of complete sets; zero of any
        // type gives 0.
        int numSet = player.getNType(CharacterType.INVENTOR);
        for (CharacterType type : CharacterType.values()) {
            if (player.getNType(type) <= numSet) {
                numSet = player.getNType(type);
            }
        }
        // No state records the award, so each call adds the full amount again.
        player.addPrestige(numSet * PRESTIGE_PER_CHARACTER_SET);
    }
}
