/*
 * Builds card decks from JSON resources on the classpath: Gson first parses each file into plain
 * definition objects, and a factory then turns each definition into the concrete card class picked
 * by its type name or effect number. Tribe decks come from one file per era, while the building
 * deck comes from a single file that is read whole and filtered by era on every call. Slot decks
 * are not read from a file but built from a fixed set of seven letters.
 */
package it.welletor.ingsw.gc14.Model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.welletor.ingsw.gc14.Model.Cards.Building.Effects.Building0;
import it.welletor.ingsw.gc14.Model.Cards.Building.Effects.Building1;
import it.welletor.ingsw.gc14.Model.Cards.Building.Effects.Building10;
import it.welletor.ingsw.gc14.Model.Cards.Building.Effects.Building11;
import it.welletor.ingsw.gc14.Model.Cards.Building.Effects.Building13;
import it.welletor.ingsw.gc14.Model.Cards.Building.Effects.Building4;
import it.welletor.ingsw.gc14.Model.Cards.Building.Effects.Building8;
import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.CharacterType;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Artist;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Builder;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Gatherer;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Hunter;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Inventor;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Characters.Shaman;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.EventCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Events.CavePaintings;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Events.Hunt;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Events.ShamanicRitual;
import it.welletor.ingsw.gc14.Model.Cards.TribeCards.Events.Sustenance;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DecksCreator {

    /**
     * Only eras 1, 2 and 3 have a file; any other value throws IllegalArgumentException without a
     * message.
     */
    public static List<TribeCard> loadTribeDeckByEra (int era) throws IllegalArgumentException {
        return switch (era) {
            case 1 -> loadTribeDeck("/Cards/tribe_era1.json");
            case 2 -> loadTribeDeck("/Cards/tribe_era2.json");
            case 3 -> loadTribeDeck("/Cards/tribe_era3.json");
            default -> throw new IllegalArgumentException();
        };
    }

    /**
     * The path is resolved from the classpath root because it starts with "/"; a missing resource
     * throws RuntimeException at once, and malformed JSON comes out as Gson's own unchecked
     * exception, which the IOException handler below does not wrap.
     */
    public static List<TribeCard> loadTribeDeck(String resourcePath) {
        Gson gson = new Gson();

        // 1. TypeToken: Indica a Gson come trasformare il JSON in una LISTA di definizioni
        Type listType = new TypeToken<List<TribeCardDefinition>>() {}.getType();

        // 2. Cerca il file json tra le risorse del classpath
        // Assicurati che "resourcePath" inizi con "/"
        InputStream is = DecksCreator.class.getResourceAsStream(resourcePath);

        if (is == null) {
            throw new RuntimeException("Resource file not found: " + resourcePath);
        }

        // 3. Parsing (Try-with-resources per chiudere lo stream automaticamente)
        try (Reader reader = new InputStreamReader(is)) {

            // Leggiamo la lista di "Ricette"
            List<TribeCardDefinition> definitions = gson.fromJson(reader, listType);

            // Cards keep the order of the definitions in the file; an unknown type or a bad param
            // count in any definition aborts the whole load.
            List<TribeCard> cards = new ArrayList<>();
            for (TribeCardDefinition def : definitions) {
                // Trasformiamo ogni "Ricetta" in oggetto con la nostra factory
                cards.add(createCard(def));
            }

            return cards;

        } catch (IOException e) {
            throw new RuntimeException("Error loading deck: " + resourcePath, e);
        }
    }

    public static List<BuildingCard> loadBuildingDeckByEra (int era) throws IllegalArgumentException {
        if (era <= 0 || era > 3)
            throw new IllegalArgumentException();
        // The whole building file is parsed on each call and only cards whose era equals the
        // argument are kept, so era 2 returns just the era-2 cards; Stream.toList gives an
        // unmodifiable list, unlike the ArrayList from loadBuildingDeck.
        return loadBuildingDeck("/Cards/buildingCards.json").stream().filter(x -> x.getEra()==era).toList();
    }

    /**
     * Same loading steps as loadTribeDeck, but definitions map to building cards through the
     * effectId factory.
     */
    public static List<BuildingCard> loadBuildingDeck(String resourcePath) {
        Gson gson = new Gson();

        Type listType = new TypeToken<List<BuildingCardDefinition>>() {}.getType();

        InputStream is = DecksCreator.class.getResourceAsStream(resourcePath);

        if (is == null) {
            throw new RuntimeException("Resource file not found: " + resourcePath);
        }

        try (Reader reader = new InputStreamReader(is)) {
            List<BuildingCardDefinition> definitions = gson.fromJson(reader, listType);

            List<BuildingCard> cards = new ArrayList<>();
            for (BuildingCardDefinition def : definitions) {
                cards.add(createCard(def));
            }

            return cards;

        } catch (IOException e) {
            throw new RuntimeException("Error loading deck: " + resourcePath, e);
        }
    }

    /**
     * Returns a new list of seven new slots, A to G, on each call.
     */
    public static List<Slot> loadSlotDeck() {
        List<Slot> slots = new ArrayList<>();

        // Numero fisso di slot, da 'A' a 'G'
        char[] chars = {'A', 'B', 'C', 'D','E', 'F', 'G'};

        for (char c : chars) {
            slots.add(new Slot(c));
        }

        return slots;
    }

    private static TribeCard createCard(TribeCardDefinition def) {
        int era = def.era;
        // Gson reads untyped JSON numbers into Double, so each param is cast to Double and
        // truncated with intValue, e.g. 3.0 becomes 3; a non-numeric param throws
        // ClassCastException, and a definition without a params array throws NullPointerException
        // here.
        int[] p = def.params.stream().mapToInt(d -> ((Double) d).intValue()).toArray();
        // Gson salva tutti i numeri come Double di default.

        if (def.isEvent) {
            // Event types read a fixed number of params: one for Sustenance and Hunt, two for
            // ShamanicRitual, three for CavePaintings; fewer throws ArrayIndexOutOfBoundsException
            // and extra ones are ignored.
            return switch (def.type) {
                case "Sustenance" -> new Sustenance(def.id, era, p[0]);
                case "Hunt" -> new Hunt(def.id, era, p[0]);
                case "CavePaintings" -> new CavePaintings(def.id, era, p[0], p[1], p[2]);
                case "ShamanicRitual" -> new ShamanicRitual(def.id, era, p[0], p[1]);
                default -> throw new IllegalArgumentException("Unknown event type: " + def.type);
            };
        }
        else {
            return switch (def.type) {
                // Hunter uses the three-argument constructor when params is empty and otherwise
                // reads only p[0], so any longer list is accepted; armed is false when the JSON
                // omits it.
                case "Hunter" -> p.length == 0
                        ? new Hunter(def.id, era, def.armed)
                        : new Hunter(def.id, era, def.armed, p[0]);

                // The other character types choose their constructor overload by the exact param
                // count, so a count outside the listed cases throws IllegalArgumentException
                // rather than dropping values.
                case "Builder" -> switch (p.length) {
                    case 2 -> new Builder(def.id, era, p[0], p[1]);
                    case 3 -> new Builder(def.id, era, p[0], p[1], p[2]);
                    default -> throw new IllegalArgumentException("Builder: invalid parameters");
                };

                case "Gatherer" -> switch (p.length) {
                    case 0 -> new Gatherer(def.id, era);
                    case 1 -> new Gatherer(def.id, era, p[0]);
                    default -> throw new IllegalArgumentException("Gatherer: invalid parameters");
                };

                case "Artist" -> switch (p.length) {
                    case 0 -> new Artist(def.id, era);
                    case 1 -> new Artist(def.id, era, p[0]);
                    default -> throw new IllegalArgumentException("Artist: invalid parameters");
                };

                case "Inventor" -> switch (p.length) {
                    case 1 -> new Inventor(def.id, era, p[0]);
                    case 2 -> new Inventor(def.id, era, p[0], p[1]);
                    default -> throw new IllegalArgumentException("Inventor: invalid parameters");
                };

                case "Shaman" -> switch (p.length) {
                    case 1 -> new Shaman(def.id, era, p[0]);
                    case 2 -> new Shaman(def.id, era, p[0], p[1]);
                    default -> throw new IllegalArgumentException("Shaman: invalid parameters");
                };

                default -> throw new IllegalArgumentException("Unknown card type: " + def.type);
            };
        }
    }

    private static BuildingCard createCard(BuildingCardDefinition def) {
        // Only the listed effect numbers get a dedicated subclass; any other effectId, e.g. 2,
        // falls through to a plain BuildingCard that keeps the number.
        switch (def.effectId) {
            case 0: {
                return new Building0(def.id, def.era, def.price, def.prestigeValue);
            }
            case 1: {
                // params[0] must be a character name string; it is upper-cased before
                // CharacterType.valueOf, so the JSON may write it in lower case, and an unmatched
                // name throws IllegalArgumentException.
                return new Building1(def.id, def.era, def.price, def.prestigeValue, CharacterType.valueOf(((String) def.params.get(0)).toUpperCase()));
            }
            case 4: {
                return new Building4(def.id, def.era, def.price, def.prestigeValue);
            }
            case 8: {
                return new Building8(def.id, def.era, def.price, def.prestigeValue);
            }
            case 10: {
                return new Building10(def.id, def.era, def.price, def.prestigeValue);
            }
            case 11: {
                // Takes a character name as for effect 1, plus a numeric second param read as
                // Double and truncated to int.
                return new Building11(def.id, def.era, def.price, def.prestigeValue, CharacterType.valueOf(((String) def.params.get(0)).toUpperCase()), ((Double) def.params.get(1)).intValue());
            }
            case 13: {
                return new Building13(def.id, def.era, def.price, def.prestigeValue);
            }
            default:
                return new BuildingCard(def.id, def.effectId, def.era, def.price, def.prestigeValue);
        }
    }

    // --- Classi POJO (Plain Old Java Objects) per il mapping con JSON ---

    private static class TribeCardDefinition {
        /**
         * Gson fills these fields by matching JSON keys to field names, so renaming a field leaves
         * it at its default value without any error.
         */
        String id;
        /**
         * Must equal one of the factory's case labels exactly, since the switch compares strings
         * case-sensitively.
         */
        String type;      // Il nome della classe (es. "Hunter", "Sustenance")
        int era;
        boolean armed;   // Specifico per Hunter
        boolean isEvent;  // Per distinguere l'Evento
        List<Object> params; // Il parametro generico
    }

    private static class BuildingCardDefinition {
        String id;
        int effectId;
        int era;
        int price;
        int prestigeValue;
        List<Object> params; // Il parametro generico
    }
}
