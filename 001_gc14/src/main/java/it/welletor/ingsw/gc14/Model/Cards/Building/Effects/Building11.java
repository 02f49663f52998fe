package it.welletor.ingsw.gc14.Model.Cards.Building.Effects;

import it.welletor.ingsw.gc14.Model.Cards.Building.EffectType;
import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.CharacterType;
import it.welletor.ingsw.gc14.Model.Player;

/**
 * Building con ID 11: {@code FINAL}.
 * Assegna punti prestigio pari al numero di Character di un certo
 * {@code icon} moltiplicato per {@code prestigeMul}.
 */
public class Building11 extends BuildingCard {

    /**
     * Read at scoring time through getIcon, the same getter name used by Building1.
     */
    private final CharacterType characterType;
    /**
     * Not validated; the award is the count times this value, e.g. 3 Characters times 2 gives 6.
     */
    private final int prestigeMul;

    /** @return il tipo di carattere che attiva il bonus di prestigio */
    public CharacterType getIcon() {
        return characterType;
    }

    /** @return il fattore moltiplicativo per il prestigio */
    public int getPrestigeMul() {
        return prestigeMul;
    }

    /**
     * Costruttore principale.
     * <pre>
     * BuildingCard bCard = new Building11(era, price, prestigeValue, CharacterType.INVENTOR, 2);
     * </pre>
     *
     * @param era          era della carta
     * @param price        costo in cibo
     * @param prestigeValue      punti prestigio base
     * @param icon         tipo di carattere che attiva il bonus
     * @param prestigeMul  fattore moltiplicativo (numero di Character di quel tipo × prestigeMul)
     */
    public Building11(int era, int price, int prestigeValue, CharacterType icon, int prestigeMul) {
        super(era, price, prestigeValue);
        effectType = EffectType.FINAL;
        effectId = 11;
        characterType = icon;
        this.prestigeMul = prestigeMul;
    }

    /**
     * Costruttore con immagine.
     * <pre>
     * BuildingCard bCard = new Building11(pathIMG, era, price, prestigeValue, CharacterType.INVENTOR, 2);
     * </pre>
     *
     * @param idIMG        identificativo dell'immagine
     * @param era          era della carta
     * @param price        costo in cibo
     * @param prestigeValue      punti prestigio base
     * @param icon         tipo di carattere che attiva il bonus
     * @param prestigeMul  fattore moltiplicativo
     */
    public Building11(String idIMG, int era, int price, int prestigeValue, CharacterType icon, int prestigeMul) {
        super(idIMG, era, price, prestigeValue);
        effectType = EffectType.FINAL;
        effectId = 11;
        characterType = icon;
        this.prestigeMul = prestigeMul;
    }

    @Override
    public BuildingCard clone(){
        // Copies both the type and the multiplier so the clone scores the same way.
        return new Building11(getIdIMG(), getEra(), getPrice(), getPrestigeValue(), getIcon(), getPrestigeMul());
    }

    /**
     * Applica l'effetto di Building11 al giocatore.
     * Assegna {@code prestigeMul} punti per ogni Character di tipo {@code icon} posseduto.
     *
     * <pre>
     * buildingCard.applyEffect(player); // controlla se player ha Building11
     * </pre>
     *
     * @param player      giocatore a cui applicare l'effetto
     *
     * @throws IllegalArgumentException se la carta non è posseduta dal giocatore
     */
    @Override
    public void applyEffect(Player player) throws IllegalArgumentException{
        if (!player.getBuildingCards().contains(this)) throw new IllegalArgumentException();
        // Each call adds the award again; nothing records that it was already applied.
        player.addPrestige(player.getNType(getIcon()) * getPrestigeMul());
    }

    @Override
    public String toStringBoard() {
        // The type name is cut to three characters, so it must have at least three.
        return super.toStringBoard() + "+" + characterType.toString().substring(0, 3) + "×" + prestigeMul;
    }

    @Override
    public String toStringPlayer() {
        return super.toStringPlayer() + " (\uD83C\uDFC5:" + characterType.toString().substring(0, 3) + "×" + prestigeMul + ")";
    }

}
