/*
 * Controller for the game-selection window. It asks the server for the game list and shows the
 * games it receives on the JavaFX thread. To create or join a game it opens a new window whose Gui
 * controller is wired to the shared GuiRenderer, then closes its own window. setClientAndServer
 * must be called before any handler, since every handler uses the server and client id.
 */
package it.welletor.ingsw.is25am31.view.gui;

import it.welletor.ingsw.is25am31.network.VirtualServer;
import it.welletor.ingsw.is25am31.network.VirtualView;

import java.util.List;
import java.util.UUID;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

public class GameSelectorController {

    private VirtualView client;
    private VirtualServer server;
    private UUID clientId;

    @FXML private ListView<String> gameListView;

    public void setClientAndServer(VirtualView client, VirtualServer server, UUID clientId) {
        this.client = client;
        this.server = server;
        this.clientId = clientId;
    }

    @FXML
    private void handleShowLobbies() {
        try {
            server.viewGame(clientId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @FXML
    private void handleCreateNew() {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/it/welletor/ingsw/is25am31/hello-view.fxml"));
            Parent root = loader.load();
            Gui gui = loader.getController();
            gui.setGuiRenderer(GuiRenderer.getInstance());

            // Server and client are set through static Gui setters, so every Gui controller shares
            // them.
            Gui.setServer(server);
            Gui.setClient(client);
            GuiRenderer.getInstance().setPromptLabel(gui.getTextPrompt());

            Scene scene = new Scene(root);
            Stage stage = new Stage();  // <-- crea uno Stage nuovo
            CloseStageManager.getCloseStageManager().addStage(stage);
            stage.setTitle("CREATE GAME");
            stage.setScene(scene);
            stage.show();

            GuiRenderer.getInstance().setGuiController(gui);

            // Chiudi la finestra attuale
            Stage oldStage = (Stage) gameListView.getScene().getWindow();
            oldStage.close();

            server.createGame(clientId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @FXML
    private void handleJoin() {
        // With nothing selected the button does nothing.
        String selected = gameListView.getSelectionModel().getSelectedItem();
        if (selected != null) {
            int gameId = extractId(selected); // estrapola "[4]" → 4
            try {
                // The join is sent before the window is built; if it throws, no new window opens
                // and the selector stays open.
                server.joinGame(clientId, gameId);

                FXMLLoader loader = new FXMLLoader(getClass().getResource("/it/welletor/ingsw/is25am31/hello-view.fxml"));
                Parent root = loader.load();
                Gui guiController = loader.getController();

                guiController.setGuiRenderer(GuiRenderer.getInstance());
                Gui.setClient(client);
                Gui.setServer(server);
                GuiRenderer.getInstance().setPromptLabel(guiController.getTextPrompt());

                Scene scene = new Scene(root);
                Stage stage = new Stage();  // <-- crea uno Stage nuovo
                CloseStageManager.getCloseStageManager().addStage(stage);
                stage.setTitle("JOIN GAME");
                stage.setScene(scene);
                stage.show();

                GuiRenderer.getInstance().setGuiController(guiController);

                // Chiudi la finestra attuale
                Stage oldStage = (Stage) gameListView.getScene().getWindow();
                oldStage.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void setGames(List<String> games) {
        // runLater lets this be called from a network thread; the list is replaced as a whole on
        // each call.
        Platform.runLater(() -> {
            gameListView.getItems().clear();
            gameListView.getItems().addAll(games);
        });
    }



    /**
     * Removes every non-digit and parses what remains as one number. A string with no digits, or
     * with too many digits for an int, returns -1.
     */
    private int extractId(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D+", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Replaces only the client view; the server and client id keep their previous values.
     */
    public void setClient(VirtualView client) {
        this.client = client;
    }

}
