/*
 * Models a player: a username checked to be 1 to 10 characters, one list per character type,
 * building cards, and food and prestige counters. The getters return the internal lists, so
 * callers add or remove cards on them directly. Food can only be removed when enough is held,
 * while prestige has no such check. Equality and hashing use only the username, so a Player works
 * as a map or queue key by name. toString draws the whole state as a rounded AsciiTable.
 */
package it.welletor.ingsw.gc14.Model;

import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.CharacterType;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Artist;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Builder;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Gatherer;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Hunter;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Inventor;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Shaman;
import it.welletor.ingsw.gc14.View.TUI.AsciiTable;
import it.welletor.ingsw.gc14.View.TUI.BorderStyle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Represents a player of the game, with its cards, food and prestige points.
 *
 */
public class Player implements Serializable {
    /**
     * Maximum length for the username field
     */
    private final static int MAX_USERNAME_LENGTH = 10;
    /**
     * Represents the color of the player
     */
    private Totems totem;
    /**
     * Unique player username
     */
    private final String userName;
    /**
     * List of all building cards the player has acquired
     */
    private final ArrayList<BuildingCard> buildingCards;
    /**
     * List of all artist cards the player has acquired
     */
    private final ArrayList<Artist> artists;
    /**
     * List of all builder cards the player has acquired
     */
    private final ArrayList<Builder> builders;
    /**
     * List of all inventor cards the player has acquired
     */
    private final ArrayList<Inventor> inventors;
    /**
     * List of all gatherer cards the player has acquired
     */
    private final ArrayList<Gatherer> gatherers;
    /**
     * List of all shaman cards the player has acquired
     */
    private final ArrayList<Shaman> shamans;
    /**
     * List of all hunter cards the player has acquired
     */
    private final ArrayList<Hunter> hunters;
    /**
     * Amount of food points the player has
     */
    private int foodValue;
    /**
     * Amount of prestige points the player has
     */
    private int prestigeValue;

    public String getUserName() {
        return userName;
    }
    public Totems getTotem(){
        return this.totem;
    }

    /**
     * Sums getNType over every CharacterType constant. For example, two artists and one hunter
     * give 3.
     */
    public int getTotCharacters() {
        return Arrays.stream(CharacterType.values()).mapToInt(this::getNType).sum();
    }

    public int getNType(CharacterType type) {
        // A switch expression with no default must cover every enum constant, so adding a
        // CharacterType without a case here stops compilation.
        return switch (type) {
            case ARTIST -> this.artists.size();
            case INVENTOR -> this.inventors.size();
            case HUNTER -> this.hunters.size();
            case BUILDER -> this.builders.size();
            case SHAMAN -> this.shamans.size();
            case GATHERER -> this.gatherers.size();
        };
    }

    /**
     * Returns the live list; changes made by the caller change this player.
     */
    public ArrayList<BuildingCard> getBuildingCards() {
        return buildingCards;
    }

    public ArrayList<Artist> getArtists() {
        return artists;
    }

    public ArrayList<Builder> getBuilders() {
        return builders;
    }

    public ArrayList<Inventor> getInventors() {
        return inventors;
    }

    public ArrayList<Gatherer> getGatherers() {
        return gatherers;
    }

    public ArrayList<Shaman> getShamans() {
        return shamans;
    }

    public ArrayList<Hunter> getHunters() {
        return hunters;
    }

    public int getFoodValue() {
        return foodValue;
    }

    public int getPrestigeValue() {
        return prestigeValue;
    }

    public void addFood(int value) {
        this.foodValue += value;
    }

    public void setTotem(Totems totem) {
        this.totem = totem;
    }

    /**
     * When value exceeds the food held, it returns false and leaves food unchanged. With 2 food,
     * removing 3 fails and food stays 2.
     */
    public boolean removeFood(int value) {
        if (value > this.foodValue)
            return false;
        this.foodValue -= value;
        return true;
    }

    public void addPrestige(int value) {
        this.prestigeValue += value;
    }

    public void removePrestige(int value) {
        this.prestigeValue -= value;
    }

    /**
     * Constructor of the class
     *
     * @param userName Unique username of the player
     */
    public Player(String userName) throws IllegalArgumentException {
        // Accepts names of 1 to 10 characters. An 11-character name or "" throws, and a null name
        // throws NullPointerException on isEmpty.
        if (!userName.isEmpty() && userName.length() <= MAX_USERNAME_LENGTH) {
            this.userName = userName;
            inventors = new ArrayList<>();
            builders = new ArrayList<>();
            gatherers = new ArrayList<>();
            shamans = new ArrayList<>();
            hunters = new ArrayList<>();
            artists = new ArrayList<>();
            buildingCards = new ArrayList<>();
            foodValue = 0;
            prestigeValue = 0;
            totem = null;
        } else {
            throw new IllegalArgumentException("UserName is empty or exceeds maximum permitted length.");
        }
    }

    /**
     * Equals method
     *
     * @param obj Object to compare with
     * @return True if and only if the object has the same username
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Player))
            return false;
        // Only usernames are compared, so two Players with the same name but different cards are
        // equal. hashCode matches this rule.
        return this.userName.equals(((Player) obj).userName);
    }

    /**
     * Hashcode method
     *
     * @return The hashcode of the player
     */
    @Override
    public int hashCode() {
        return this.userName.hashCode();
    }


    @Override
    public String toString() {

        AsciiTable table = new AsciiTable(BorderStyle.ROUNDED, 1);

        String totemStr = this.totem != null ? " (" + this.totem + ")" : "";
        // The header shows the username, the totem in parentheses if one is set, and then the food
        // and prestige totals.
        table.addHeader(this.getUserName() + totemStr + "  |  \uD83C\uDF56:" + this.getFoodValue() + "  |  \uD83C\uDFC5:" + this.getPrestigeValue());

        table.addSeparator();

        //index of the last non-empty character group, used to place the closing separator
        int last=0;
        // The checks run in reverse print order, so the first match is the group printed last. For
        // example, artists and gatherers only give 3.
        if(!this.hunters.isEmpty()){
            last = 6;
        }
        else if(!this.inventors.isEmpty()){
            last = 5;
        }
        else if(!this.shamans.isEmpty()){
            last = 4;
        }
        else if(!this.gatherers.isEmpty()){
            last = 3;
        }
        else if(!this.builders.isEmpty()){
            last = 2;
        }
        else if(!this.artists.isEmpty()){
            last = 1;
        }
        // With no character groups, this separator closes the empty CHARACTERS section.
        if(last==0)
            table.addSeparator();

        table.addRow("CHARACTERS");

        if (!this.artists.isEmpty()) {
            table.addRow(this.artists.size() + " Artists: \uD83C\uDFA8:" + this.artists.size());
            // Each group adds a separator only when it is the last one, so exactly one closing
            // line follows the section.
            if(last==1)
                table.addSeparator();
        }

        if (!this.builders.isEmpty()) {
            table.addRow(this.builders.size() + " Builders: \uD83D\uDD28:" + this.builders.stream().mapToInt(Builder::getReductionValue).sum() + " \uD83C\uDFC5:" + this.builders.stream().mapToInt(Builder::getPrestigeValue).sum());
            if(last==2)
                table.addSeparator();
        }

        if (!this.gatherers.isEmpty()) {
            // Each gatherer is shown as 3 food, so two gatherers show 6.
            table.addRow(this.gatherers.size() + " Gatherers: \uD83C\uDF56:" + 3 * this.gatherers.size());
            if(last==3)
                table.addSeparator();
        }

        if (!this.shamans.isEmpty()) {
            table.addRow(this.shamans.size() + " Shamans: \uD83C\uDF1F:" + shamans.stream().mapToInt(Shaman::getIcon).sum());
            if(last==4)
                table.addSeparator();
        }

        if (!this.inventors.isEmpty()) {
            // Inventors are grouped by icon and counted, then sorted by icon. Two inventors
            // sharing one icon and one with another give two entries, with counts 2 and 1.
            table.addRow(this.inventors.size() + " Inventors: " + inventors.stream()
                    .collect(Collectors.groupingBy(Inventor::getIcon, Collectors.counting()))
                    .entrySet().stream()
                    .sorted(Map.Entry.comparingByKey())
                    .map(e -> e.getKey() + ":" + e.getValue())
                    .collect(Collectors.joining(", ")));
            if(last==5)
                table.addSeparator();
        }

        if (!this.hunters.isEmpty()) {
            // The number after the icon counts only hunters whose getIcon is true.
            table.addRow(""+this.hunters.size()+ " Hunters: \uD83C\uDF56"+ this.hunters.stream().filter(Hunter::getIcon).count());
            // Hunters always print last, so when present they close the section without checking
            // last.
            table.addSeparator();
        }

        table.addSeparator();

        // The prestige sum from buildings is appended only when it is non-zero.
        table.addRow("BUILDING CARDS"+(
                this.buildingCards.stream().mapToInt(BuildingCard::getPrestigeValue).sum()!=0 ? " \uD83C\uDFC5:"+this.buildingCards.stream().mapToInt(BuildingCard::getPrestigeValue).sum() : ""
        ));
        if (!this.buildingCards.isEmpty()) {
            table.addRow(buildingCards.size() + " Buildings: " + buildingCards.stream().map(BuildingCard::toStringPlayer).collect(Collectors.joining(", ")));
        }

        return table.build();
    }

}
