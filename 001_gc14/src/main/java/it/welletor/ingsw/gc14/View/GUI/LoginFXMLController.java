/*
 * Runs the login form: the player picks RMI or TCP with an animated toggle and enters a name, a
 * player count and a server address. A click on the button validates the name and count, disables
 * the button, and starts a background thread. That thread resolves the local network interface,
 * sets it as the RMI server hostname, and connects with the chosen protocol. A null response means
 * success: the client is stored in the shared controller and a green message appears. An error or
 * exception shows red text and re-enables the button. All widget updates made from the worker
 * thread go through `Platform.runLater`.
 */
package it.welletor.ingsw.gc14.View.GUI;

import it.welletor.ingsw.gc14.Controller.ClientController;
import it.welletor.ingsw.gc14.ErrorType;
import it.welletor.ingsw.gc14.Network.IClient;
import it.welletor.ingsw.gc14.Network.InterfaceResolver;
import it.welletor.ingsw.gc14.Network.NetworkConfig;
import it.welletor.ingsw.gc14.Network.RMI.Client.RMIClient;
import it.welletor.ingsw.gc14.Network.TCP.Client.TCPClient;

import java.util.Objects;

import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.css.PseudoClass;
import javafx.fxml.FXML;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.util.Duration;

public class LoginFXMLController {

    @FXML private ImageView backgroundImage;

    // ── Campi di input ──────────────────────────────────────────────────────
    @FXML private TextField campoNome;
    @FXML private TextField campoNumPlayers;
    @FXML private TextField campoIP;

    // ── Bottone e feedback ──────────────────────────────────────────────────
    @FXML private Button  btnAccedi;
    @FXML private Label   labelErrore;

    // ── Pannello di login ───────────────────────────────────────────────────
    @FXML private VBox formPanel;

    // ── Toggle protocollo RMI / TCP ─────────────────────────────────────────
    @FXML private StackPane protocolToggle;
    @FXML private Region    toggleThumb;
    @FXML private Label     labelRMI;
    @FXML private Label     labelTCP;

    /**
     * Starts as RMI to match the initial label state set in `initialize`. It is read by `connect`
     * on the worker thread, and `switchProtocol` leaves it unchanged while the button is disabled.
     */
    private boolean isRMI = true;

    private ClientController controller;

    // Pseudo-class per lo stile attivo dei label del toggle
    private final PseudoClass activeProtocolPseudo = PseudoClass.getPseudoClass("active-protocol");

    public void setController(ClientController controller) {
        this.controller = controller;
    }

    @FXML
    public void initialize() {
        // 1) Immagine di sfondo full screen
        Image img = new Image(Objects.requireNonNull(
                getClass().getResourceAsStream("/GUIImages/BackgroundLogin.png")));
        backgroundImage.setImage(img);
        // The background is sized to the primary screen's full bounds, not to the window.
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        backgroundImage.setFitWidth(screenBounds.getWidth());
        backgroundImage.setFitHeight(screenBounds.getHeight());

        // 2) Toggle protocollo
        protocolToggle.setOnMouseClicked(e -> switchProtocol());
        // Cursore "manina"
        protocolToggle.setStyle(protocolToggle.getStyle() + " -fx-cursor: hand;");

        // 3) Stato iniziale toggle: RMI attivo
        labelRMI.pseudoClassStateChanged(activeProtocolPseudo, true);
        // The two labels are always set opposite to each other, so exactly one carries the
        // `active-protocol` pseudo-class.
        labelTCP.pseudoClassStateChanged(activeProtocolPseudo, false);

        // 4) Listener bottone Accedi
        btnAccedi.setOnAction(e -> onAccediClick());
    }

    // =========================================================================
    // Toggle protocollo
    // =========================================================================
    private void switchProtocol() {
        // The protocol stays as shown while a login is under way, that is while the button is off.
        if (btnAccedi.isDisable()) return;
        isRMI = !isRMI;
        TranslateTransition tt = new TranslateTransition(Duration.millis(200), toggleThumb);
        // The thumb slides to offset 0 for RMI and to 110 for TCP.
        tt.setToX(isRMI ? 0 : 110);
        tt.play();
        // Aggiorna stile label in sincronia col thumb
        labelRMI.pseudoClassStateChanged(activeProtocolPseudo, isRMI);
        labelTCP.pseudoClassStateChanged(activeProtocolPseudo, !isRMI);
    }

    // =========================================================================
    // Bottone Accedi
    // =========================================================================
    @FXML
    private void onAccediClick() {
        String name = campoNome.getText().trim();
        // Only blank input is rejected; the address is trimmed but not otherwise checked before
        // `InterfaceResolver` uses it.
        String ip   = campoIP.getText().trim();

        if (name.isEmpty()) {
            showError("Please select a name.");
            return;
        }
        int numPlayers;
        try {
            // Only the format is checked, so values such as "0" or "-3" pass on to `connect`
            // unchanged.
            numPlayers = Integer.parseInt(campoNumPlayers.getText().trim());
        } catch (NumberFormatException e) {
            showError("Invalid number of players.");
            return;
        }

        // Disabilita il bottone durante la connessione
        updateLoginButton(false);
        // The username is stored before connecting and is not cleared if the connection fails.
        controller.setMyUsername(name);

        // Connecting blocks, so it runs off the FX thread; every UI change made inside this thread
        // is posted back with `Platform.runLater`.
        new Thread(() -> {
            try {
                String localInterface = InterfaceResolver.resolveLocalInterface(ip);
                // The system property is set before any client is created, so an RMI client built
                // afterwards advertises this address; it is set for TCP logins too.
                System.setProperty("java.rmi.server.hostname", localInterface);

                connect(name, ip, numPlayers, localInterface);

            } catch (Exception ex) {
                // Any exception, including one thrown inside `connect`, shows its message and
                // re-enables the button so the user can try again.
                Platform.runLater(() -> {
                    showError("Network error: " + ex.getMessage());
                    updateLoginButton(true);
                });
            }
        }).start();
    }

    /**
     * Replaces the button's whole inline style: disabled drops opacity to 0.3 and uses the default
     * cursor.
     */
    public void updateLoginButton(boolean enabled){
        // Aggiorna lo stile del bottone
        btnAccedi.setDisable(!enabled);
        btnAccedi.setStyle(
                "-fx-font-family: 'Cinzel'; " +
                        "-fx-font-size: 12; " +
                        "-fx-font-weight: bold;" +
                        "-fx-letter-spacing: 4; " +
                        "-fx-text-fill: #0c0601;" +
                        "-fx-background-color: linear-gradient(to right, #f4c05a, #c8791a, #f4c05a);" +
                        "-fx-padding: 13 48 13 48; " +
                        "-fx-background-radius: 2;" +
                        "-fx-opacity: " + (enabled ? "1.0" : "0.3") + ";" +
                        "-fx-cursor: " + (enabled ? "hand" : "default") + ";"
        );
    }

    // =========================================================================
    // Inizializzazione connessione
    // =========================================================================
    private void connect(String nome, String ip, int numPlayers, String localInterface) {
        IClient client;

        // Both branches treat a null `ErrorType` as success. On success the button stays disabled,
        // and on failure the response is shown and the button re-enabled.
        if (isRMI) {
            client = new RMIClient(controller, ip, NetworkConfig.RMI_PORT, localInterface);
            ErrorType serverResponse = client.connect(nome, numPlayers);
            if (serverResponse == null) {
                controller.setClient(client);
                Platform.runLater(() -> showSuccess("Connected! Waiting for other players…"));
            } else {
                Platform.runLater(() -> {
                    showError(serverResponse);
                    updateLoginButton(true);
                });
            }
        } else {
            // The TCP client takes the heartbeat port instead of the resolved local interface.
            client = new TCPClient(controller, ip, NetworkConfig.TCP_PORT, NetworkConfig.HEARTBEAT_PORT);
            ErrorType serverResponse = client.connect(nome, numPlayers);
            if (serverResponse == null) {
                controller.setClient(client);
                Platform.runLater(() -> showSuccess("Connected! Waiting for other players…"));
            } else {
                Platform.runLater(() -> {
                    showError(serverResponse);
                    updateLoginButton(true);
                });
            }
        }
    }

    // =========================================================================
    // Feedback
    // =========================================================================
    public void showError(ErrorType errorType) {
        // Touches a widget, so callers on other threads must go through `Platform.runLater`, as
        // `connect` does; the label shows the error's `toString` text.
        labelErrore.setTextFill(Color.web("#e05050"));
        labelErrore.setText(errorType.toString());
    }
    public void showError(String msg) {
        labelErrore.setTextFill(Color.web("#e05050"));
        labelErrore.setText(msg);
    }
    /**
     * Uses the same label as the errors, recoloured green, so a new message always replaces the
     * previous one.
     */
    private void showSuccess(String msg) {
        labelErrore.setTextFill(Color.web("#6fcf8a"));
        labelErrore.setText(msg);
    }
}
