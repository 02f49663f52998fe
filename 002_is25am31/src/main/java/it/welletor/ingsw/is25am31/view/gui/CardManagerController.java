/*
 * Drives a card window: it shows a card's image and text art, enables command entry only while the
 * client is in effect resolution, and hands each typed command to a new parser bound to the
 * server, client model and shared renderer. Results come back through the public message methods,
 * which write into the info, error and dice labels.
 */
package it.welletor.ingsw.is25am31.view.gui;

import it.welletor.ingsw.is25am31.model.cards.Card;
import it.welletor.ingsw.is25am31.view.ClientModel;
import it.welletor.ingsw.is25am31.view.ClientState;
import it.welletor.ingsw.is25am31.view.tui.input.CommandParser;

import java.io.InputStream;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

public class CardManagerController {

    @FXML private ImageView cardImageView;
    @FXML private Label descriptionLabel;
    @FXML private TextField commandInputField;
    @FXML private Label errorLabel;
    @FXML private Label infoLabel;
    @FXML private Label diceLabel;
    @FXML private Button sendButton;

    private Card card;
    private ClientModel clientModel;
    private Stage stage;

    public void setClientModel(ClientModel clientModel) {
        this.clientModel = clientModel;
        setTurnMessage();
    }

    /**
     * Image and description depend only on the card; the turn message is refreshed only when a
     * model is already present, because setTurnMessage reads the model's state directly.
     */
    public void setCard(Card card) {
        this.card = card;
        loadCardImage();
        showCardDescription();
        if (clientModel != null) {
            setTurnMessage();
        }
    }


    private void loadCardImage() {
        // The resource is named after the card id, e.g. id 12 loads cards/12.jpg; a missing
        // resource leaves the previous image in place.
        try (InputStream stream = getClass().getResourceAsStream("/it/welletor/ingsw/is25am31/image/cards/" + card.getId() + ".jpg")) {
            if (stream != null) {
                cardImageView.setImage(new Image(stream));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTurnMessage() {
        if (clientModel.getClientState() == ClientState.EFFECT_RESOLUTION) {
            commandInputField.setDisable(false);
            errorLabel.setText("You are the active player. Resolve the card.");
        } else {
            commandInputField.setDisable(true);
            errorLabel.setText("Wait for the active player.");
        }
    }

    private void showCardDescription() {
        String[] ascii = card.getAsciiArt();
        descriptionLabel.setText(String.join("\n", ascii));
    }

    @FXML
    private void onSendCommand() {
        String input = commandInputField.getText().trim();
        if (input.isEmpty()) {
            errorLabel.setText("Please enter a command.");
            return;
        }
        // A new parser is built for each command and given the client id before the input is
        // handled; any exception it throws is shown through onError.
        try {
            CommandParser parser = new CommandParser(Gui.server(), clientModel, GuiRenderer.getInstance());
            parser.setClientId(clientModel.getClientId());
            parser.handleInput(input);
        } catch (Exception e) {
            onError(e.getMessage());
            e.printStackTrace();
        }
        // The field is cleared whether the command succeeded or threw, but not when the input was
        // empty.
        commandInputField.clear();
    }


    public void onInfo(String message) {
        infoLabel.setText(message);
    }

    /**
     * Unlike showErrorMessage, this adds a mark in front of the text and does not change the
     * label's visibility.
     */
    public void onError(String message) {
        errorLabel.setText("❌ " + message);
    }

    public void enterSpectatorMode() {
        sendButton.setDisable(true);
        commandInputField.setDisable(true);
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public Stage getStage() {
        return stage;
    }

    public void showDiceResult(int result) {
        // A zero result clears the text but keeps the label visible; any other value, e.g. 5,
        // shows the roll text ending in 5.
        if (result == 0) {
            diceLabel.setText("");
            diceLabel.setVisible(true);
        } else {
            diceLabel.setText("🎲 Roll dice result: " + result);
            diceLabel.setVisible(true);
        }
    }

    public void showErrorMessage(String message) {
        errorLabel.setText(message);
        errorLabel.setVisible(true);
    }

    public void showInfoMessage(String message) {
        infoLabel.setText(message);
        infoLabel.setVisible(true);
    }
}
