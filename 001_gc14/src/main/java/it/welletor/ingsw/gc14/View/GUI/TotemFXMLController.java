/*
 * Shows the totem-choice screen in JavaFX and sends the chosen totem's position to the client
 * controller. `initialize` only sets the background, and `setController` must run before `render`,
 * because `render` reads the mini model through the controller. `render` rebuilds one animated
 * card per available totem, and a card gets hover and click handlers only when the local username
 * matches the current player. A click stores the card's position and frame in `selectedIndex` and
 * `selectedFrame`. `onConfirm` reads that state, and every `render` resets it.
 */
package it.welletor.ingsw.gc14.View.GUI;

import it.welletor.ingsw.gc14.Controller.ClientController;
import it.welletor.ingsw.gc14.Model.Totems;

import java.io.InputStream;
import java.util.Locale;
import java.util.Objects;

import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.PauseTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.TranslateTransition;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.util.Duration;

public class TotemFXMLController {

    @FXML private ImageView backgroundImage;
    @FXML private HBox      mainHBox;
    @FXML private Label     turnBanner;
    @FXML private Button    confirmButton;

    private ClientController controller;
    /**
     * Position of the clicked card in `availableTotems`, not a totem value; -1 means nothing is
     * selected, and `onConfirm` then does nothing.
     */
    private int    selectedIndex   = -1;
    /**
     * Frame of the selected card; the hover handlers compare it by reference so they never rescale
     * the selected card.
     */
    private StackPane selectedFrame = null;

    /**
     * Must be called before `render` or `onConfirm`, both of which dereference `controller`
     * without a null check.
     */
    public void setController(ClientController controller) {
        this.controller = controller;
    }

    /**
     * Runs after FXML injection; `requireNonNull` throws at once if the background resource is
     * missing from the classpath.
     */
    @FXML
    public void initialize() {
        InputStream bgStream = getClass().getResourceAsStream("/GUIImages/Background.png");
        Image bg = new Image(Objects.requireNonNull(bgStream));
        backgroundImage.setImage(bg);
        // Sized to the whole primary screen rather than the window, and since both fit width and
        // height are set, the image is stretched to those bounds.
        Rectangle2D screenBounds = Screen.getPrimary().getBounds();
        backgroundImage.setFitWidth(screenBounds.getWidth());
        backgroundImage.setFitHeight(screenBounds.getHeight());
    }

    /**
     * Clearing the old cards also drops any pending selection, so after a re-render the player
     * must click again before confirming.
     */
    public void render() {
        mainHBox.getChildren().clear();
        selectedIndex   = -1;
        selectedFrame   = null;

        // With no current player, the method returns before the banner or button are touched, so
        // they keep their previous state.
        if (controller.getMiniModel().currentState.getCurrentPlayer() == null) return;
        String chooser = controller.getMiniModel().currentState.getCurrentPlayer().getUserName();
        // `myTurn` decides both the banner text and whether `buildCard` makes its card clickable.
        boolean myTurn = chooser.equals(controller.getMyUsername());

        updateBanner(chooser, myTurn);
        // Confirm stays disabled until a card click enables it.
        updateConfirmButton(false);

        // Staggered entry: each card slides/fades in with a small delay
        for (int i = 0; i < controller.getMiniModel().availableTotems.size(); i++) {
            Totems totem = controller.getMiniModel().availableTotems.get(i);
            VBox card = buildCard(totem, i, myTurn);
            mainHBox.getChildren().add(card);

            // Start invisible + below, then animate in
            card.setOpacity(0);
            // Start 14 px below the final position; the translate transition below brings it back
            // to 0.
            card.setTranslateY(14);

            // Staggered start times: card 0 waits 80 ms, card 1 waits 145 ms, card 2 waits 210 ms,
            // and so on.
            PauseTransition delay = new PauseTransition(Duration.millis(80 + i * 65));
            delay.setOnFinished(e -> {
                // Only end values are set, so fade and slide run from the opacity 0 and offset 14
                // set just above.
                FadeTransition    ft = new FadeTransition(Duration.millis(320), card);
                ft.setToValue(1.0);
                TranslateTransition tt = new TranslateTransition(Duration.millis(320), card);
                tt.setToY(0);
                new ParallelTransition(ft, tt).play();
            });
            delay.play();
        }
    }

    /**
     * Both styles use the same gradient; only the local player's turn gets bold text, a larger
     * font and a glow.
     */
    private void updateBanner(String chooser, boolean myTurn) {
        if (myTurn) {
            turnBanner.setText("✦   It's your turn to choose   ✦");
            turnBanner.setStyle(
                    "-fx-font-family: 'Cinzel'; -fx-font-size: 13; -fx-font-weight: bold; -fx-letter-spacing: 3;" +
                            "-fx-text-fill: #000000;" +
                            "-fx-background-color: linear-gradient(to right, #f4c05a, #c8791a, #f4c05a);" +
                            "-fx-border-color: #000000; -fx-border-width: 1;" +
                            "-fx-border-radius: 3; -fx-background-radius: 3;" +
                            "-fx-padding: 10 28 10 28;" +
                            "-fx-effect: dropshadow(gaussian, rgba(244,192,90,0.3), 18, 0, 0, 0);"
            );
        } else {
            turnBanner.setText("Waiting for " + chooser + " to choose his totem…");
            turnBanner.setStyle(
                    "-fx-font-family: 'Cinzel'; -fx-font-size: 11; -fx-letter-spacing: 2;" +
                            "-fx-text-fill:  #000000;" +
                            "-fx-background-color: linear-gradient(to right, #f4c05a, #c8791a, #f4c05a);" +
                            "-fx-border-color:  #000000; -fx-border-width: 1;" +
                            "-fx-border-radius: 3; -fx-background-radius: 3;" +
                            "-fx-padding: 10 28 10 28;"
            );
        }
    }

    /**
     * The card's children are ordered frame (index 0), base (1) and name (2), and the click
     * handler reads them back by exactly these indices. The image path is the totem's string form
     * lower-cased in the ROOT locale, so "ABC" would load totem_abc.png. A missing file throws
     * from `requireNonNull`.
     */
    private VBox buildCard(Totems totem, int idx, boolean interactive) {
        // Image
        // Loaded from its URL, so the image loader closes the stream it opens.
        ImageView img = new ImageView(new Image(Objects.requireNonNull(getClass().getResource(
                "/GUIImages/Totems/totem_" + String.valueOf(totem).toLowerCase(Locale.ROOT) + ".png")).toExternalForm()));
        img.setFitHeight(150);
        img.setPreserveRatio(true);

        // Frame (border) wrapping the image
        StackPane frame = new StackPane(img);
        frame.setPrefSize(100, 145);
        frame.setBackground(Background.EMPTY);
        img.setStyle(frameStyle(false));

        // Base divider
        Region base = new Region();
        base.setPrefSize(100, 10);

        // Totem name label
        Label name = new Label(capitalize(totem));
        name.setStyle(nameStyle(false));

        VBox card = new VBox(4, frame, base, name);
        card.setAlignment(Pos.CENTER);

        // Returns before any handler is attached, so players waiting for their turn cannot select
        // anything.
        if (!interactive) {
            // Greyed-out, non-interactive card for the waiting screen
            card.setOpacity(0.35);
            card.setCursor(Cursor.DEFAULT);
            return card;
        }

        card.setCursor(Cursor.HAND);

        // Hover: subtle scale-up (only if not already selected)
        card.setOnMouseEntered(e -> {
            // Skipping the selected card keeps its selection bounce from being overridden by hover
            // scaling.
            if (frame != selectedFrame) {
                ScaleTransition st = new ScaleTransition(Duration.millis(140), card);
                st.setToX(1.06);
                st.setToY(1.06);
                st.play();
            }
        });
        card.setOnMouseExited(e -> {
            if (frame != selectedFrame) {
                ScaleTransition st = new ScaleTransition(Duration.millis(140), card);
                st.setToX(1.0);
                st.setToY(1.0);
                st.play();
            }
        });

        // Click: deselect all, select this card
        card.setOnMouseClicked(e -> {
            // Reset every card
            mainHBox.getChildren().forEach(n -> {
                // Every child that is a `VBox` is assumed to follow `buildCard`'s child order;
                // children of other types are skipped.
                if (n instanceof VBox v) {
                    StackPane f = (StackPane) v.getChildren().get(0);
                    Label     l = (Label)     v.getChildren().get(2);
                    // `frameStyle(false)` is an empty string, which removes the inline glow from
                    // the frame.
                    f.setStyle(frameStyle(false));
                    l.setStyle(nameStyle(false));
                    ScaleTransition st = new ScaleTransition(Duration.millis(130), v);
                    st.setToX(1.0); st.setToY(1.0);
                    st.play();
                }
            });
            // Activate clicked card
            frame.setStyle(frameStyle(true));
            name.setStyle(nameStyle(true));
            // Set after the reset loop, so a later mouse-exit on this card leaves its scale alone.
            selectedFrame = frame;
            selectedIndex = idx;

            // Small bounce on selection
            ScaleTransition pop = new ScaleTransition(Duration.millis(160), card);
            pop.setToX(1.08); pop.setToY(1.08);
            pop.setAutoReverse(true); pop.setCycleCount(2);
            pop.play();

            updateConfirmButton(true);
        });

        return card;
    }

    /**
     * The disabled state is also shown by dropping opacity to 0.3 and switching the cursor to
     * default in the inline style.
     */
    private void updateConfirmButton(boolean enabled) {
        confirmButton.setDisable(!enabled);
        confirmButton.setStyle(
                "-fx-font-family: 'Cinzel'; -fx-font-size: 12; -fx-font-weight: bold;" +
                        "-fx-letter-spacing: 4; -fx-text-fill: #0c0601;" +
                        "-fx-background-color: linear-gradient(to right, #f4c05a, #c8791a, #f4c05a);" +
                        "-fx-padding: 12 48 12 48; -fx-background-radius: 2;" +
                        "-fx-opacity: " + (enabled ? "1.0" : "0.3") + ";" +
                        "-fx-cursor: " + (enabled ? "hand" : "default") + ";"
        );
    }

    private String frameStyle(boolean selected) {
        return selected
                ? "-fx-effect: dropshadow(gaussian, #ffffff, 20, 0.33, 0, 0);"
                : "";
    }

    private String nameStyle(boolean selected) {
        return "-fx-font-family: 'Cinzel'; -fx-font-size: 10; -fx-letter-spacing: 2;" +
                "-fx-text-fill: " + (selected ? "#FFD700" : "#ffffff") + ";";
    }

    /**
     * Uses `name()` rather than the string form used for the image path; for example, "ABC"
     * becomes "Abc".
     */
    private String capitalize(Totems t) {
        String s = t.name().toLowerCase(Locale.ROOT);
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Invoked from FXML; it sends the list position, not the totem, and is ignored until a card
     * has been clicked.
     */
    @FXML
    private void onConfirm() {
        if (selectedIndex >= 0) controller.totemChoice(selectedIndex);
    }
}
