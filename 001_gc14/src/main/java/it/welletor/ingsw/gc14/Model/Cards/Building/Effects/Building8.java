package it.welletor.ingsw.gc14.Model.Cards.Building.Effects;

import it.welletor.ingsw.gc14.Model.Cards.Building.EffectType;
import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Builder;
import it.welletor.ingsw.gc14.Model.Player;

/**
 * Building con ID 8: {@code FINAL}.
 * Assegna il prestigio di ogni Builder posseduto.
 */
public class Building8 extends BuildingCard {

    /**
     * Sets type FINAL and id 8 directly, because effectTypeFromId rejects id 8.
     */
    public Building8(int era, int price, int prestigioBase) {
        super(era, price, prestigioBase);
        effectType = EffectType.FINAL;
        effectId = 8;
    }

    public Building8(String idIMG, int era, int price, int prestigioBase) {
        super(idIMG, era, price, prestigioBase);
        effectType = EffectType.FINAL;
        effectId = 8;
    }

    @Override
    public BuildingCard clone(){
        return new Building8(getIdIMG(), getEra(), getPrice(), getPrestigeValue());
    }

    /**
     * Applica l'effetto di Building8 al giocatore.
     * Assegna i punti prestigio di ogni Builder posseduto.
     *
     * <pre>
     * buildingCard.applyEffect(player); // controlla se player ha Building8
     * </pre>
     *
     * @param player      giocatore a cui applicare l'effetto
     *
     * @throws IllegalArgumentException se la carta non è posseduta dal giocatore
     */
    @Override
    public void applyEffect(Player player) throws IllegalArgumentException{
        if (!player.getBuildingCards().contains(this)) throw new IllegalArgumentException();
        // Adds each Builder's own prestige; with no Builders nothing is added, and every call adds
        // the full amount again.
        for (Builder builder : player.getBuilders()) {
            player.addPrestige(builder.getPrestigeValue());
        }
    }
}
