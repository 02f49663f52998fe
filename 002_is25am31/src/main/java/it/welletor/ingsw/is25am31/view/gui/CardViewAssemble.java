/*
 * Fills a list view with one image per card of a sub-deck, in the list's order, reading each
 * picture from a resource named after the card id.
 */
package it.welletor.ingsw.is25am31.view.gui;

import it.welletor.ingsw.is25am31.model.cards.Card;

import java.io.InputStream;
import java.util.List;
import java.util.ListIterator;

import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class CardViewAssemble {
    @FXML
    private ListView<ImageView> faceUpListCard;

    public void showSubDeck(List<Card> currentSubdeck) {
        ListIterator<Card> listIterator = currentSubdeck.listIterator();
        while (listIterator.hasNext()) {
            Card card = listIterator.next();
            try (InputStream stream = getClass()
                    .getResourceAsStream("/it/welletor/ingsw/is25am31/image/cards/" + card.getId() + ".jpg")) {
                // Cards with no matching resource are skipped, so the list can end up shorter than
                // the sub-deck; items are appended to any already present, not replaced.
                if (stream != null) {
                    faceUpListCard.getItems().add(new ImageView(new Image(stream)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
