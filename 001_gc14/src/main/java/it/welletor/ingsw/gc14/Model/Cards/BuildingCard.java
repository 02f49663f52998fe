package it.welletor.ingsw.gc14.Model.Cards;

import it.welletor.ingsw.gc14.Model.Cards.Building.BuildingEffect;
import it.welletor.ingsw.gc14.Model.Cards.Building.EffectType;
import it.welletor.ingsw.gc14.Model.PlayableCard;
import it.welletor.ingsw.gc14.Model.Player;

import java.io.Serializable;

/**
 * Classe base per le carte Building.
 */
public class BuildingCard extends PlayableCard implements Cloneable, BuildingEffect, Serializable {
    
    /**
     * Food cost, always positive once constructed; buy charges it minus the Builder discount.
     */
    private final int price;
    /**
     * Set only by a successful buy, so a card is bought at most once; clones start unbought.
     */
    private boolean bought;
    /**
     * The protected constructors leave this null and effectId 0, so subclasses must assign both.
     */
    protected EffectType effectType;
    protected int effectId;
    private final int prestigeValue;

    /** @return costo in cibo della carta */
    public int getPrice() {
        return price;
    }

    /** @return valore di prestigio (punti) base della carta */
    public int getPrestigeValue() {
        return prestigeValue;
    }

    /** @return identificatore effetto specifico della sottoclasse */
    public int getEffectId() {
        return effectId;
    }

    /** @return tipo di trigger dell'effetto */
    public EffectType getEffectType() {
        return effectType;
    }

    /**
     * Costruttore protetto: inizializza i campi comuni a tutte le carte Building.
     *
     * @param era            era della carta
     * @param price          costo in cibo &gt; 0
     * @param prestigeValue  prestigio base &ge; 0
     *
     * @throws IllegalArgumentException se price non è positivo o prestigeValue è negativo
     */
    protected BuildingCard(int era, int price, int prestigeValue) throws IllegalArgumentException{
        super(era);
        // Checked before any field is set, so a card with an invalid price or prestige is never
        // created.
        if (price <= 0)
            throw new IllegalArgumentException();
        this.price = price;
        if (prestigeValue < 0)
            throw new IllegalArgumentException();
        this.prestigeValue = prestigeValue;
        bought = false;
    }

    /**
     * Costruttore protetto con idIMG: inizializza i campi comuni a tutte le carte Building.
     *
     * @param idIMG          identificativo immagine carta
     * @param era            era della carta
     * @param price          costo in cibo &gt; 0
     * @param prestigeValue  prestigio base &ge; 0
     *
     * @throws IllegalArgumentException se price non è positivo o prestigeValue è negativo
     */
    protected BuildingCard(String idIMG, int era, int price, int prestigeValue) throws IllegalArgumentException{
        super(idIMG, era);
        if (price <= 0)
            throw new IllegalArgumentException();
        this.price = price;
        if (prestigeValue < 0)
            throw new IllegalArgumentException();
        this.prestigeValue = prestigeValue;
        bought = false;
    }

    /**
     * Costruttore principale.
     * <pre>
     * new BuildingCard(3, era, price, prestige)
     * </pre>
     *
     * @param effectId   identificatore specifico dell'effetto (determina effectType)
     * @param era        era della carta
     * @param price      costo in cibo &gt; 0
     * @param prestigeValue prestigio base &ge; 0
     *
     * @throws IllegalArgumentException se effectId sconosciuto, price non positivo o prestigeValue negativo
     */
    public BuildingCard(int effectId, int era, int price, int prestigeValue) throws IllegalArgumentException {
        this(era, price, prestigeValue);
        // Throws for any id not mapped in effectTypeFromId, so ids handled by dedicated subclasses
        // cannot use this constructor.
        effectType = effectTypeFromId(effectId);
        this.effectId = effectId;
    }

    /**
     * Costruttore principale con idIMG.
     * <pre>
     * new BuildingCard("image.png", 3, era, price, prestige)
     * </pre>
     *
     * @param idIMG      identificativo immagine carta
     * @param effectId   identificatore specifico dell'effetto (determina effectType)
     * @param era        era della carta
     * @param price      costo in cibo &gt; 0
     * @param prestigeValue prestigio base &ge; 0
     *
     * @throws IllegalArgumentException se effectId sconosciuto, price non positivo o prestigeValue negativo
     */
    public BuildingCard(String idIMG, int effectId, int era, int price, int prestigeValue) throws IllegalArgumentException {
        this(idIMG, era, price, prestigeValue);
        effectType = effectTypeFromId(effectId);
        this.effectId = effectId;
    }

    /**
     * Mappa l'ID dell'effetto al tipo di trigger corrispondente.
     *
     * @param effectId identificatore effetto
     *
     * @throws IllegalArgumentException se {@code effectId} non è mappato
     */
    private static EffectType effectTypeFromId(int effectId) {
        // Only ids 2, 3, 5, 6, 7, 9 and 12 are accepted here; ids 0, 1, 4, 8, 10, 11 and 13 have
        // their own subclasses, which set the type directly.
        return switch (effectId) {
            case 2, 5, 6, 7, 9            -> EffectType.ON_EVENT;
            case 3                        -> EffectType.ON_END_TURN;
            case 12                       -> EffectType.ON_ROUND_END;
            default -> throw new IllegalArgumentException();
        };
    }

    /**
     * Restituisce una nuova istanza della carta Building associata a questo ID.
     * Le sottoclassi lo sovrascrivono.
     *
     * @return nuova istanza della carta
     */
    @Override
    public BuildingCard clone() {
        // Returns a fresh, unbought copy; subclasses override this because this constructor
        // rejects their ids.
        return new BuildingCard(getIdIMG(), effectId, getEra(), getPrice(), getPrestigeValue());
    }

    /**
     * Acquista la carta per il giocatore.
     * Deduce il costo al netto degli sconti da Builder.
     * Aggiunge la carta alle Building del giocatore se ha cibo sufficiente.
     * Sottoclassi che richiedono inizializzazione (es. Building0, Building4)
     * sovrascrivono questo metodo per invocare dopo l'acquisto {@code initialize(player)}.
     *
     * @param player giocatore di destinazione
     *
     * @return {@code true} se l'acquisto è avvenuto, {@code false} altrimenti
     */
    public boolean buy(Player player) {
        // Sum of every Builder's reduction, e.g. reductions 2 and 4 give a discount of 6.
        int discount = player.getBuilders().stream().mapToInt(x -> x.getReductionValue()).sum();
        // Caps the discount at the price so the food charge is never negative: price 5 with
        // discount 6 charges 0.
        if (discount > price) discount = price;
        // The bought check runs first, so an already bought card never charges food; when
        // removeFood reports false the card is neither added nor marked bought.
        if (bought || !player.removeFood(price - discount))
            return false;
        else {
            player.getBuildingCards().add(this);
            bought = true;
        }
        return true;
    }
        
    /**
     * Applica l'effetto della carta al giocatore.
     * Implementazione base sempre vuota.
     * Le sottoclassi {@code FINAL}, {@code CARD_SET} e {@code INVENTOR_PAIR} sovrascrivono
     * questo metodo lanciando {@link IllegalArgumentException} se il giocatore
     * non possiede la carta.
     *
     * @param player         giocatore a cui applicare l'effetto
     *
     * @throws IllegalArgumentException se la carta non è posseduta dal giocatore
     *                                  (solo nelle sottoclassi FINAL/CARD_SET/INVENTOR_PAIR)
     */
    public void applyEffect(Player player){}

    @Override
    public String toStringBoard() {
        // Each pair of surrogate escapes forms one symbol, so the two halves must stay together.
        return "ID:" + getEffectId() + " \uD83C\uDF56:" + getPrice() + " \uD83C\uDFC5:" + getPrestigeValue();
    }

    @Override
    public String toStringPlayer() {
        return "ID:" + getEffectId();
    }

}
