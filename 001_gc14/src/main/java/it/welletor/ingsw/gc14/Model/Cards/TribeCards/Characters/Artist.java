package it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters;

import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Character;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.CharacterType;
import it.welletor.ingsw.gc14.Model.Player;

/**
 * Class to manage Artists cards
 */
public class Artist extends Character{

    /**
     *Constructor with no IdIMG field
     * @param Era
     */
    public Artist(int Era){
        super(Era, CharacterType.ARTIST);
    }

    /**
     *Constructor with no IdIMG field
     * @param Era
     * @param nMin
     */
    public Artist(int Era, int nMin){
        super(Era, CharacterType.ARTIST, nMin);
    }

    /**
     *Constructor with IdIMG field
     * @param Era
     */
    public Artist(String IdIMG, int Era){
        super(IdIMG, Era, CharacterType.ARTIST);
    }

    /**
     *Constructor with IdIMG field
     * @param Era
     * @param nMin
     */
    public Artist(String IdIMG, int Era, int nMin){
        super(IdIMG, Era, CharacterType.ARTIST, nMin);
    }

    @Override
    public Character clone() {
        // The copy keeps idIMG, era and nMin. The type is implied by the class.
        return new Artist(getIdIMG(), getEra(),getNMin());
    }

    @Override
    public void insert(Player player) {
        player.getArtists().add(this);
        // Buildings with effect id 0 are re-applied only after the artist is added, so they see
        // the updated list. Swapping these two lines would leave them one artist behind.
        player.getBuildingCards().stream().filter(x->x.getEffectId()==0).forEach(x->x.applyEffect(player));
    }

    @Override
    public String toStringPlayer() {
        return "🎨";
    }

    @Override
    public String toStringBoard() {
        return "ARTIST";
    }
}
