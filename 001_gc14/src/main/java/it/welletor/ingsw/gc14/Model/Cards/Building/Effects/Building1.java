package it.welletor.ingsw.gc14.Model.Cards.Building.Effects;

import it.welletor.ingsw.gc14.Model.Cards.Building.EffectType;
import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.CharacterType;

/**
 * Building con ID 1: {@code ON_EVENT}, associato a un {@code icon} di Character.
 */
public class Building1 extends BuildingCard {

    /**
     * Must be non-null with a name of at least three characters, because both string methods print
     * its first three characters.
     */
    private final CharacterType icon;

    /** @return il CharacterType associato a questa carta */
    public CharacterType getIcon() {
        return icon;
    }

    /**
     * Costruttore principale.
     * <pre>
     * BuildingCard bCard = new Building1(era, price, prestigeValue, CharacterType.INVENTOR);
     * </pre>
     *
     * @param era    era della carta
     * @param price  costo in cibo
     * @param prestigeValue    punti prestigio base
     * @param icon   tipo di carattere associato
     */
    public Building1(int era, int price, int prestigeValue, CharacterType icon) {
        super(era, price, prestigeValue);
        effectType = EffectType.ON_EVENT;
        effectId = 1;
        this.icon = icon;
    }

    /**
     * Costruttore con immagine.
     * <pre>
     * BuildingCard bCard = new Building1(pathIMG, era, price, prestigeValue, CharacterType.INVENTOR);
     * </pre>
     *
     * @param idIMG  identificativo dell'immagine
     * @param era    era della carta
     * @param price  costo in cibo
     * @param prestigeValue    punti prestigio base
     * @param icon   tipo di carattere associato
     */
    public Building1(String idIMG, int era, int price, int prestigeValue, CharacterType icon) {
        super(idIMG, era, price, prestigeValue);
        effectType = EffectType.ON_EVENT;
        effectId = 1;
        this.icon = icon;
    }

    /**
     * Copies the icon so the clone keeps the same Character type.
     */
    @Override
    public BuildingCard clone(){
        return new Building1(getIdIMG(), getEra(), getPrice(), getPrestigeValue(), getIcon());
    }

    @Override
    public String toStringBoard() {
        // substring(0, 3) throws StringIndexOutOfBoundsException for a name shorter than three
        // characters.
        return super.toStringBoard() + " (Icon:" + icon.toString().substring(0, 3) + ")";
    }

    @Override
    public String toStringPlayer() {
        return super.toStringPlayer() + " (Icon:" + icon.toString().substring(0, 3) + ")";
    }

}
