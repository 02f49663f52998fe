package it.welletor.ingsw.gc14.Model.Cards.Building.Effects;

import it.welletor.ingsw.gc14.Model.Cards.Building.EffectType;
import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Player;

/**
 * Building con ID 13: {@code FINAL}.
 * Assegna {@value #PRESTIGE_AWARD} punti prestigio.
 */
public class Building13 extends BuildingCard {

    /**
     * Fixed award, independent of anything the player owns.
     */
    private static final int PRESTIGE_AWARD = 25;

    /**
     * Costruttore con immagine.
     * <pre>
     * BuildingCard bCard = new Building13(pathIMG, era, price, prestigeValue);
     * </pre>
     *
     * @param idIMG           identificativo dell'immagine
     * @param era             era della carta
     * @param price           costo in cibo
     * @param prestigeValue prestigio base
     */
    public Building13(String idIMG, int era, int price, int prestigeValue) {
        super(idIMG, era, price, prestigeValue);
        effectType = EffectType.FINAL;
        effectId = 13;
    }

    /**
     * Costruttore senza immagine.
     * <pre>
     * BuildingCard bCard = new Building13(era, price, prestigioBase);
     * </pre>
     *
     * @param era   era della carta
     * @param price costo in cibo
     * @param prestigioBase prestigio base
     */
    public Building13(int era, int price, int prestigioBase) {
        super(era, price, prestigioBase);
        effectType = EffectType.FINAL;
        effectId = 13;
    }

    @Override
    public BuildingCard clone(){
        // Fresh copy; this card holds no state beyond the base fields.
        return new Building13(getIdIMG(), getEra(), getPrice(), getPrestigeValue());
    }

    /**
     * Applica l'effetto di Building13 al giocatore.
     * Assegna {@value #PRESTIGE_AWARD} punti prestigio.
     *
     * <pre>
     * buildingCard.applyEffect(player); // controlla se player ha Building13
     * </pre>
     *
     * @param player      giocatore a cui applicare l'effetto
     *
     * @throws IllegalArgumentException se la carta non è posseduta dal giocatore
     */
    @Override
    public void applyEffect(Player player) throws IllegalArgumentException{
        if (!player.getBuildingCards().contains(this)) throw new IllegalArgumentException();
        // Added on every call with no record kept, so two calls give 50.
        player.addPrestige(PRESTIGE_AWARD);
    }
}
