package it.welletor.ingsw.gc14.View.GUI;

import it.welletor.ingsw.gc14.Controller.ClientController;
import it.welletor.ingsw.gc14.Model.Cards.BuildingCard;
import it.welletor.ingsw.gc14.Model.Cards.TribeCard;
import it.welletor.ingsw.gc14.Model.Orders.OrderPlayer;
import it.welletor.ingsw.gc14.Model.PlayableCard;
import it.welletor.ingsw.gc14.Model.Player;
import it.welletor.ingsw.gc14.Model.Slot;
import it.welletor.ingsw.gc14.Network.EventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javafx.animation.PauseTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.TranslateTransition;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Popup;
import javafx.stage.Window;
import javafx.util.Duration;

/**
 * JavaFX controller for the main game table screen.
 * <p>
 * Manages all aspects of the game visualization, including the side panel,
 * the central board, and the player hand and popup dialogs.
 * <p>
 * Uses {@link ClientController} to retrieve data from the mini model.
 */

public class MainFXMLController {

    @FXML
    private ScrollPane playerSide;
    @FXML
    private HBox mainHBox;
    @FXML
    private HBox board;
    @FXML
    private HBox upperList;
    @FXML
    private HBox lowerList;
    @FXML
    private HBox myHand;
    @FXML
    private Button skipBtn;
    @FXML
    private Button detailsBtn;
    @FXML
    private Button quitBtn;
    @FXML
    private Label infoText;

    /**
     * These four maps are keyed by username. buildPlayerCard fills them and updateSidePanel reads
     * them. A rebuild overwrites entries and nothing ever removes them.
     */
    private final Map<String, Label> foodLabels = new HashMap<>();
    private final Map<String, Label> prestigeLabels = new HashMap<>();
    private final Map<String, VBox> playerCards = new HashMap<>();
    private final Map<String, List<ImageView>> iconViews = new HashMap<>();

    /**
     * One popup and one card row are shared by all dialogs. Each open clears and refills
     * popupCards.
     */
    private Popup popup;
    private HBox popupCards;

    private ClientController controller;
    private boolean isError;

    public void setError(boolean error) {
        this.isError = error;
    }

    /**
     * The cache is static, so all instances share it, keyed by resource path.
     */
    private static final Map<String, Image> imageCache = new HashMap<>();

    /**
     * Loads an image from the given resource path, using a cache to avoid reloading
     * the same image multiple times.
     *
     * @param path
     *     the resource path of the image to load
     * @return the loaded {@link Image}
     */

    private Image loadImage(String path) {
        // A missing resource throws NullPointerException, and computeIfAbsent stores nothing for
        // that path.
        return imageCache.computeIfAbsent(path, p ->
                new Image(Objects.requireNonNull(getClass().getResourceAsStream(p))));
    }

    /**
     * Sets the {@link ClientController} and initializes the skip and quit buttons.
     *
     * @param controller
     *     the client controller
     */

    public void setController(ClientController controller) {
        this.controller = controller;
        skipBtn.setOnAction(e -> controller.skipTurn());
        // The three-second window for confirming a quit.
        PauseTransition quitTimer = new PauseTransition(Duration.seconds(3));
        quitTimer.setOnFinished(e -> {
            quitBtn.setText("Quit");
            quitBtn.setStyle("");
        });
        // A one-element array lets the lambdas below change the flag, because captured locals must
        // be effectively final. The first click arms the quit and the second click within three
        // seconds performs it.
        boolean[] quitPending = {false};

        quitBtn.setOnAction(e -> {
            if (quitPending[0]) {
                controller.disconnect();
                javafx.application.Platform.exit();
                // Platform.exit only stops the JavaFX runtime. System.exit also ends any other
                // threads still keeping the JVM alive.
                System.exit(0);
            } else {
                quitPending[0] = true;
                quitBtn.setText("Sure?");
                quitBtn.setStyle("-fx-background-color: #c0392b; -fx-text-fill: white;");
                // Each click restarts the full three seconds.
                quitTimer.playFromStart();
                // This handler replaces the one set above and also clears quitPending, so an
                // unconfirmed quit expires after three seconds and the next click asks again.
                quitTimer.setOnFinished(ev -> {
                    quitPending[0] = false;
                    quitBtn.setText("Quit");
                    quitBtn.setStyle("");
                });
            }
        });
    }

    /**
     * Initializes the FXML controller: loads the font, sets up hover effects,
     * configures the popup behavior and sets the background.
     */

    @FXML
    public void initialize() {
        javafx.scene.text.Font.loadFont(
                getClass().getResource("/Fonts/InknutAntiqua-Regular.ttf").toExternalForm(), 14);

        addHoverZoom(skipBtn);
        addHoverZoom(detailsBtn);
        addHoverZoom(quitBtn);
        popup = new Popup();
        // Handlers are attached once the root is in a scene, because the scene and window do not
        // exist yet when initialize runs.
        mainHBox.sceneProperty().addListener((obs, oldScene, newScene) -> {
            if (newScene != null) {
                // An event filter runs before node handlers, so any press in the main scene hides
                // the popup. A click that opens a new popup then shows it again on its click
                // event, which comes after the press.
                newScene.addEventFilter(MouseEvent.MOUSE_PRESSED, e -> {
                    if (popup.isShowing()) popup.hide();
                });
                newScene.getRoot().applyCss();
                newScene.windowProperty().addListener((o2, ow, nw) -> {
                    if (nw != null) {
                        // autoHide is off, so losing window focus is what hides the popup when the
                        // user switches away.
                        nw.focusedProperty().addListener((o3, wf, nf) -> {
                            if (!nf) {
                                popup.hide();
                            }
                        });
                    }
                });
            } else {
                // When the root leaves its scene, any open popup is hidden.
                popup.hide();
            }
        });
        initPopup();
        detailsBtn.setOnAction(e -> openDetailsPopup());
        renderBackground();
        // Any error flag set before initialization is cleared.
        isError = false;
    }

    /**
     * Entry point for rendering the GUI.
     * <p>
     * Determines which areas to update based on the last game event
     * received from the server via {@link ClientController}.
     * Reads current game state from the mini model.
     */

    public void render() {
        // The side panel is rebuilt from scratch on the first render, when there is no event yet,
        // and on totem choice, reconnect or disconnect. This must run before updateSidePanel
        // below, which looks up foodLabels, prestigeLabels, iconViews and playerCards by username
        // for every player and fails if a player has no entry.
        if (foodLabels.isEmpty() || controller.getMiniModel().lastEvent == null ||
                controller.getMiniModel().lastEvent.getEventType().equals(EventType.TOTEM_CHOICE) ||
                controller.getMiniModel().lastEvent.getEventType().equals(EventType.RECONNECT_PLAYER) ||
                controller.getMiniModel().lastEvent.getEventType().equals(EventType.DISCONNECTED_PLAYER)) {
            buildSidePanel();
        }
        // On an error only the side panel changes. isError is still true while updateSidePanel
        // runs, so the local player's card shakes. It is cleared afterwards, so the shake plays
        // once per error.
        if (isError) {
            updateSidePanel();
            isError = false;
            return;
        }

        // These events change the whole table, so every area is redrawn.
        if (controller.getMiniModel().lastEvent == null || controller.getMiniModel().lastEvent.getEventType().equals(EventType.TOTEM_CHOICE) || controller.getMiniModel().lastEvent.getEventType().equals(EventType.NEXT_ROUND) || controller.getMiniModel().lastEvent.getEventType().equals(EventType.RECONNECT_PLAYER) || controller.getMiniModel().lastEvent.getEventType().equals(EventType.DISCONNECTED_PLAYER)) {
            renderMyHand();
            renderUpper();
            renderBoard();
            renderLower();
            updateSidePanel();
            return;
        }

        if (controller.getMiniModel().lastEvent.getEventType().equals(EventType.DRAW_UPPER_TRIBE) || controller.getMiniModel().lastEvent.getEventType().equals(EventType.DRAW_UPPER_BUILD)) {
            renderUpper();
        }
        if (controller.getMiniModel().lastEvent.getEventType().equals(EventType.DRAW_LOWER_TRIBE) || controller.getMiniModel().lastEvent.getEventType().equals(EventType.DRAW_LOWER_BUILD)) {
            renderLower();
        }

        // We don't want on others screen a reset for the hand
        if (controller.getMiniModel().lastEvent.getUsername().equals(controller.getMyUsername())) {
            renderMyHand();
        }
        renderBoard();
        updateSidePanel();
    }

    /**
     * Applies a rounded rectangle clip (20px arc) to an image view
     * to reproduce the round corners of the board card images.
     *
     * @param img
     *     the {@link ImageView} to clip
     */

    private void addClip(ImageView img) {
        Rectangle clip = new Rectangle();
        clip.setArcWidth(20);
        clip.setArcHeight(20);
        img.setClip(clip);
        // The clip follows the image's layout bounds, so the 20px rounded corners stay correct
        // when the bound fit height changes.
        clip.heightProperty().bind(img.layoutBoundsProperty().map(b -> b.getHeight()));
        clip.widthProperty().bind(img.layoutBoundsProperty().map(b -> b.getWidth()));
    }

    /**
     * Adds a hover zoom effect to a node.
     * Scales up to 1.1x on mouse enter, back to 1.0x on mouse exit.
     *
     * @param node
     *     the {@link Node} to apply the hover zoom to
     */

    private void addHoverZoom(Node node) {
        ScaleTransition scaleUp = new ScaleTransition(Duration.millis(150), node);
        scaleUp.setToX(1.1);
        scaleUp.setToY(1.1);
        ScaleTransition scaleDown = new ScaleTransition(Duration.millis(150), node);
        scaleDown.setToX(1.0);
        scaleDown.setToY(1.0);
        node.addEventHandler(MouseEvent.MOUSE_ENTERED, e -> {
            scaleUp.play();
            node.setCursor(javafx.scene.Cursor.HAND);
        });
        node.addEventHandler(MouseEvent.MOUSE_EXITED, e -> {
            scaleDown.play();
            node.setCursor(javafx.scene.Cursor.DEFAULT);
        });
    }

    /**
     * Adds a drop shadow effect to a node.
     * The shadow grows and darkens on mouse enter.
     *
     * @param node
     *     the {@link Node} to apply the shadow to
     */

    private void addShadow(Node node) {
        DropShadow shadow = new DropShadow();
        shadow.setColor(Color.rgb(0, 0, 0, 0.3));
        shadow.setRadius(6);
        shadow.setOffsetX(2);
        shadow.setOffsetY(2);
        node.setEffect(shadow);
        node.addEventHandler(MouseEvent.MOUSE_ENTERED, e -> {
            shadow.setRadius(16);
            shadow.setOffsetX(4);
            shadow.setOffsetY(4);
            shadow.setColor(Color.rgb(0, 0, 0, 0.5));
        });
        node.addEventHandler(MouseEvent.MOUSE_EXITED, e -> {
            shadow.setRadius(6);
            shadow.setOffsetX(2);
            shadow.setOffsetY(2);
            shadow.setColor(Color.rgb(0, 0, 0, 0.3));
        });
    }

    /**
     * Builds a panel card for a given player showing totem, username,
     * food, prestige and card count icons. Stores food and prestige label
     * references in {@link #foodLabels} and {@link #prestigeLabels} for
     * live updates.
     *
     * @param player
     *     the player the card is being made for
     * @return a built {@link VBox} player card
     */

    private VBox buildPlayerCard(Player player) {
        VBox card = new VBox(3);
        VBox.setMargin(card, new Insets(15, 15, 0, 15));
        card.getStyleClass().add("player-card");
        card.setPadding(new Insets(4));

        // Row 1: Totem + Username
        HBox headerRow = new HBox(8);
        headerRow.setAlignment(Pos.CENTER);
        // Locale.ROOT keeps the lower-cased totem name the same under every default locale, so the
        // file name does not change.
        ImageView totem = new ImageView(loadImage("/GUIImages/Totems/totem_" + player.getTotem().toString().toLowerCase(Locale.ROOT) + ".png"));
        totem.setFitHeight(20);
        totem.setPreserveRatio(true);
        Label usernameLabel = new Label(player.getUserName());
        usernameLabel.getStyleClass().add("label-medium");
        usernameLabel.setStyle("-fx-text-fill: #711423;");
        // The local player's own card is marked with " (you)".
        if (player.getUserName().equals(controller.getMyUsername())) {
            usernameLabel.setText(usernameLabel.getText() + " (you)");
        }
        // A disconnected player's card gets the crashed style on top of the normal one.
        // updateSidePanel later replaces it with the crashed style alone.
        if (controller.getMiniModel().disconnectedPlayers.contains(player.getUserName())) {
            card.getStyleClass().add("player-card-crashed");
        }
        headerRow.getChildren().addAll(totem, usernameLabel);

        // Row 2: Food + Prestige + building icon
        HBox statsRow = new HBox(10);
        statsRow.setAlignment(Pos.CENTER);
        HBox foodBox = new HBox(4);
        foodBox.setAlignment(Pos.CENTER);
        ImageView foodIcon = new ImageView(loadImage("/GUIImages/Icons/Food.png"));
        foodIcon.setFitHeight(20);
        foodIcon.setPreserveRatio(true);
        Label foodLabel = new Label(String.valueOf(player.getFoodValue()));
        foodLabel.getStyleClass().add("label-small");
        foodLabels.put(player.getUserName(), foodLabel);
        foodBox.getChildren().addAll(foodIcon, foodLabel);

        HBox prestigeBox = new HBox(1);
        prestigeBox.setAlignment(Pos.CENTER);
        ImageView ppIcon = new ImageView(loadImage("/GUIImages/Icons/PrestigePoint.png"));
        ppIcon.setFitHeight(35);
        ppIcon.setPreserveRatio(true);
        Label prestigeLabel = new Label(String.valueOf(player.getPrestigeValue()));
        prestigeLabel.getStyleClass().add("label-small");
        prestigeLabels.put(player.getUserName(), prestigeLabel);
        prestigeBox.getChildren().addAll(ppIcon, prestigeLabel);

        ImageView buildingIcon = new ImageView(loadImage("/GUIImages/Icons/Building.png"));
        buildingIcon.setFitWidth(28);
        buildingIcon.setFitHeight(28);
        buildingIcon.setPreserveRatio(true);
        buildingIcon.setOnMouseClicked(e -> {
            ArrayList<PlayableCard> cards = getPlayerCards(player.getUserName(), "building");
            if (!cards.isEmpty()) openPopup(cards);
        });
        addHoverZoom(buildingIcon);

        statsRow.getChildren().addAll(foodBox, prestigeBox, buildingIcon);

        // Rows 3 and 4: tribe icons (artists, gatherers, inventors / builders, shamans, hunters)
        HBox iconsRow1 = new HBox(6);
        iconsRow1.setSpacing(20);
        iconsRow1.setAlignment(Pos.CENTER);

        HBox iconsRow2 = new HBox(6);
        iconsRow2.setAlignment(Pos.CENTER);
        iconsRow2.setSpacing(20);

        String[][] iconTypes = {
                {"Artist", "artists"},
                {"Gatherer", "gatherers"},
                {"Inventor", "inventors"},
                {"Builder", "builders"},
                {"Shaman", "shamans"},
                {"Hunter", "hunters"}
        };

        List<ImageView> icons = new ArrayList<>();
        // The building icon goes first so that index 0 lines up with "building" in the fields
        // array of updateSidePanel.
        icons.add(buildingIcon);

        for (int i = 0; i < iconTypes.length; i++) {
            String iconName = iconTypes[i][0];
            String fieldName = iconTypes[i][1];
            ImageView icon = new ImageView(loadImage("/GUIImages/Icons/" + iconName + ".png"));
            icon.setFitWidth(28);
            icon.setFitHeight(28);
            icon.setPreserveRatio(true);
            icon.setOnMouseClicked(e -> {
                ArrayList<PlayableCard> cards = getPlayerCards(player.getUserName(), fieldName);
                if (!cards.isEmpty()) openPopup(cards);
            });
            addHoverZoom(icon);
            icons.add(icon);
            // The first three tribe icons go in the upper row and the last three in the lower row.
            if (i < 3) {
                iconsRow1.getChildren().add(icon);
            } else {
                iconsRow2.getChildren().add(icon);
            }
        }
        iconViews.put(player.getUserName(), icons);

        card.getChildren().addAll(headerRow, statsRow, iconsRow1, iconsRow2);
        return card;
    }

    /**
     * Creates a StackPane with the order card image for the given player count.
     * The image size is bound to the scene height.
     *
     * @param num
     *     the number of players
     * @return a built {@link StackPane} order card
     */

    private StackPane createOrder(String num) {
        ImageView img = new ImageView(loadImage("/GUIImages/Orders/order-" + num + ".png"));
        // Card height is a quarter of the scene height minus 56, scaled by 0.94. Example: a 800px
        // scene gives (800 - 56) / 4 * 0.94 = 174.84. The board must already be in a scene, or
        // get() returns null here.
        img.fitHeightProperty().bind(board.sceneProperty().get().heightProperty().subtract(56).divide(4).multiply(0.94));
        img.setPreserveRatio(true);
        addClip(img);
        return new StackPane(img);
    }

    /**
     * Creates a StackPane with the slot card image, and adds the player's
     * totem overlay if the player occupies that slot.
     * Supports optional hover zoom and drop shadow effects.
     *
     * @param slot
     *     the slot to draw
     * @param withZoom
     *     whether to add the hover zoom effect
     * @param withShadow
     *     whether to add the drop shadow effect
     * @return a built {@link StackPane} slot card
     */

    private StackPane createSlot(Slot slot, boolean withZoom, boolean withShadow) {
        ImageView img = new ImageView(loadImage("/GUIImages/Fronts/card-" + slot.getSlotId() + ".png"));
        img.setPreserveRatio(true);
        img.fitHeightProperty().bind(board.sceneProperty().get().heightProperty().subtract(56).divide(4).multiply(0.94));
        addClip(img);
        StackPane wrapper = new StackPane(img);
        Player player = controller.getMiniModel().slotPlayerMap.get(slot);
        // The totem overlay appears only when the slot is mapped to a player and that player has a
        // position (not -1).
        if (player != null && controller.getMiniModel().getPositionByUsername(player.getUserName()) != -1) {
            ImageView totem = new ImageView(loadImage("/GUIImages/Totems/totem_" + player.getTotem().toString().toLowerCase(Locale.ROOT) + ".png"));
            // The totem is 0.332 of the card height, pushed right by 0.224 of it. Example: a fit
            // height of 174.84 gives a totem about 58.0 high with a 39.2 left margin.
            totem.fitHeightProperty().bind(img.fitHeightProperty().multiply(0.332));
            totem.setPreserveRatio(true);
            StackPane.setAlignment(totem, Pos.TOP_LEFT);

            // The listener covers later resizes. The check below sets the margin at once when the
            // fit height is already known, because a listener only fires on a change.
            img.fitHeightProperty().addListener((obs, ov, nv) ->
                    StackPane.setMargin(totem, new Insets(0, 0, 0, 0.224 * nv.doubleValue()))
            );
            if (img.getFitHeight() > 0) {
                StackPane.setMargin(totem, new Insets(0, 0, 0, 0.224 * img.getFitHeight()));
            }

            wrapper.getChildren().add(totem);
        }
        if (withShadow) addShadow(wrapper);
        if (withZoom) addHoverZoom(wrapper);
        return wrapper;
    }

    /**
     * Creates a StackPane with the card image for a given playable card.
     * The height of the image is bound proportionally to the parent's scene height.
     * Supports optional hover zoom and drop shadow effects.
     *
     * @param card
     *     the card to draw
     * @param withZoom
     *     whether to add the hover zoom effect
     * @param withShadow
     *     whether to add the drop shadow effect
     * @param parent
     *     the parent {@link Region} whose scene is used for height binding
     * @return a built {@link StackPane} card
     */

    private StackPane createCard(PlayableCard card, boolean withZoom, boolean withShadow, Region parent) {
        ImageView img = new ImageView(loadImage("/GUIImages/Fronts/card-" + card.getIdIMG() + ".png"));
        img.setPreserveRatio(true);
        // With five players, cards use 0.85 instead of 0.9 of that quarter. Example: a 800px scene
        // gives 158.1 instead of 167.4.
        if (controller.getMiniModel().players.size() == 5) {
            img.fitHeightProperty().bind(parent.getScene().heightProperty().subtract(56).divide(4).multiply(0.85));
        } else {
            img.fitHeightProperty().bind(parent.getScene().heightProperty().subtract(56).divide(4).multiply(0.9));
        }
        addClip(img);
        StackPane wrapper = new StackPane(img);
        if (withShadow) addShadow(wrapper);
        if (withZoom) addHoverZoom(wrapper);
        return wrapper;
    }

    /**
     * Builds the full side panel from scratch.
     * Rebuilds all player cards with current miniModel data.
     */

    private void buildSidePanel() {
        infoText.setText("Round: " + controller.getMiniModel().currentState.getRound() + " • " + controller.getMiniModel().currentState.getGameStage().toString());
        VBox playerList = new VBox();
        playerList.setFillWidth(true);
        for (Player p : controller.getMiniModel().players.values()) {
            VBox card = buildPlayerCard(p);
            playerCards.put(p.getUserName(), card);
            playerList.getChildren().add(card);
        }
        playerSide.setContent(playerList);
    }

    /**
     * Updates the side panel state.
     * Updates food and prestige values, card icon opacities,
     * current player style, and trigger error shake animation.
     */

    private void updateSidePanel() {
        infoText.setText("Round: " + controller.getMiniModel().currentState.getRound() + " • " + controller.getMiniModel().currentState.getGameStage().toString());
        if (controller.getMiniModel().currentState.getCurrentPlayer() == null) return;

        String current = controller.getMiniModel().currentState.getCurrentPlayer().getUserName();
        // The order must match the icons list built in buildPlayerCard: the building icon at index
        // 0, then the six tribe icons in iconTypes order. Seven fields for seven icons; a
        // different icon count would misalign or overrun this array.
        String[] fields = {"building", "artists", "gatherers", "inventors", "builders", "shamans", "hunters"};

        for (Player p : controller.getMiniModel().players.values()) {
            String u = p.getUserName();

            // Update food/prestige
            foodLabels.get(u).setText(String.valueOf(p.getFoodValue()));
            prestigeLabels.get(u).setText(String.valueOf(p.getPrestigeValue()));

            // Update icon opacity
            List<ImageView> icons = iconViews.get(u);
            for (int i = 0; i < icons.size(); i++) {
                boolean empty = getPlayerCards(u, fields[i]).isEmpty();
                icons.get(i).setOpacity(empty ? 0.3 : 1.0);
                icons.get(i).setEffect(empty ? new ColorAdjust() : null);
            }

            // Card style
            VBox card = playerCards.get(u);
            if (controller.getMiniModel().disconnectedPlayers.contains(u)) {
                // Clearing drops every style class, including any set elsewhere, before setting
                // the single connected or crashed class.
                card.getStyleClass().clear();
                card.getStyleClass().add("player-card-crashed");
            } else {
                card.getStyleClass().clear();
                card.getStyleClass().add("player-card");
            }

            // The current player is highlighted and scaled to 1.1. A new transition starts from
            // the card's present scale, so repeated updates do not stack.
            if (u.equals(current)) {
                card.setStyle("-fx-effect: dropshadow(gaussian, #fff8dc, 15, 0.10, 0, 0)");
                ScaleTransition st = new ScaleTransition(Duration.millis(150), card);
                st.setToX(1.1);
                st.setToY(1.1);
                st.play();
            } else {
                ScaleTransition st = new ScaleTransition(Duration.millis(150), card);
                st.setToX(1.0);
                st.setToY(1.0);
                st.play();
                card.setStyle("");
            }

            if (isError && u.equals(controller.getMyUsername())) {
                // The shake is six 56 ms legs of 10px with auto-reverse. That makes three round
                // trips in 336 ms, and the even cycle count ends it back at x=0.
                TranslateTransition tt = new TranslateTransition(Duration.millis(56), card);
                tt.setFromX(0);
                tt.setByX(10);
                tt.setCycleCount(6);
                tt.setAutoReverse(true);
                tt.play();
            }
        }
    }

    /**
     * Draws the upper building card deck with a label showing the remaining count.
     * Clicking the deck opens a popup to choose a card to draw.
     */

    private void drawUpperBuilding() {
        // The model list is copied, so the popup and the indexes sent on draw refer to the deck as
        // it was at render time.
        ArrayList<BuildingCard> cardList = new ArrayList<>(controller.getMiniModel().upperListBuildingCards);
        if (!cardList.isEmpty()) {
            // The last element is shown as the top of the deck, and the label shows the deck size.
            StackPane img = createCard(cardList.getLast(), true, true, upperList);
            Label label = new Label(String.valueOf(cardList.size()));
            label.setTranslateY(-56);
            label.setTranslateX(10);
            label.getStyleClass().add("label-large");
            StackPane.setAlignment(label, Pos.TOP_RIGHT);
            img.getChildren().add(label);
            img.setOnMouseClicked(e -> openPopupUpperBuilding(cardList));
            upperList.getChildren().add(img);
        }
    }

    /**
     * Draws the lower building card deck with a label showing the remaining count.
     * Clicking the deck opens a popup to choose a card to draw.
     */

    private void drawLowerBuilding() {
        ArrayList<BuildingCard> cardList = new ArrayList<>(controller.getMiniModel().lowerListBuildingCards);
        if (!cardList.isEmpty()) {
            StackPane img = createCard(cardList.getLast(), true, true, lowerList);
            Label label = new Label(String.valueOf(cardList.size()));
            label.setTranslateY(-56);
            label.setTranslateX(10);
            label.getStyleClass().add("label-large");
            StackPane.setAlignment(label, Pos.TOP_RIGHT);
            img.getChildren().add(label);
            img.setOnMouseClicked(e -> openPopupLowerBuilding(cardList));
            lowerList.getChildren().add(img);
        }
    }

    /**
     * Draws the local player's hand for a given card list.
     * If the list is empty, adds a transparent region placeholder
     * with the same dimensions as a card to maintain layout size.
     * If the list is not empty, draws the top card with a count label
     * and clicking opens a popup to view all cards in the list.
     *
     * @param cardList
     *     the list of cards to draw
     */

    private void drawMyHandList(ArrayList<? extends PlayableCard> cardList) {
        if (!cardList.isEmpty()) {
            StackPane img = createCard(cardList.getLast(), true, true, myHand);
            Label label = new Label(String.valueOf(cardList.size()));
            label.setTranslateY(-56);
            label.setTranslateX(10);
            label.getStyleClass().add("label-large");
            StackPane.setAlignment(label, Pos.TOP_RIGHT);
            img.getChildren().add(label);
            // The click handler copies the list at click time, so the popup shows the hand as it
            // is then.
            img.setOnMouseClicked(e -> openPopup(new ArrayList<>(cardList)));
            myHand.getChildren().add(img);
        } else {
            // An empty category still takes a card-sized gap, so the seven hand positions never
            // shift. The width is 0.675 of the height: for example, 167.4 high gives about 113.0
            // wide.
            Region placeholder = new Region();
            placeholder.prefHeightProperty().bind(myHand.getScene().heightProperty().subtract(56).divide(4).multiply(0.9));
            placeholder.prefWidthProperty().bind(placeholder.prefHeightProperty().multiply(0.675));
            placeholder.setStyle("-fx-background-color: transparent;");
            myHand.getChildren().add(placeholder);
        }
    }

    /**
     * Returns a copy of the card list of a given type for the specified player.
     *
     * @param username
     *     the username of the player
     * @param type
     *     the type of cards to return
     * @return an {@link ArrayList} of {@link PlayableCard}
     */

    private ArrayList<PlayableCard> getPlayerCards(String username, String type) {
        // The username must be in players, or the getters below fail on null. Unknown types give
        // an empty list. Each result is a new list, so callers may change it freely.
        Player p = controller.getMiniModel().players.get(username);
        ArrayList<PlayableCard> list;
        switch (type) {
            case "artists" -> list = new ArrayList<>(p.getArtists());
            case "gatherers" -> list = new ArrayList<>(p.getGatherers());
            case "inventors" -> list = new ArrayList<>(p.getInventors());
            case "builders" -> list = new ArrayList<>(p.getBuilders());
            case "shamans" -> list = new ArrayList<>(p.getShamans());
            case "hunters" -> list = new ArrayList<>(p.getHunters());
            case "building" -> list = new ArrayList<>(p.getBuildingCards());
            default -> list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Renders the upper card section: tribe card list with selection
     * and building deck.
     */

    private void renderUpper() {
        upperList.setSpacing(14);
        upperList.setAlignment(Pos.CENTER);
        upperList.getChildren().clear();
        // The index counts every card, event cards included, so it is the card's position in
        // upperListTribeCards. Event cards get no zoom, no shadow and no click handler.
        int i = 0;
        for (TribeCard card : controller.getMiniModel().upperListTribeCards) {
            int index = i;
            StackPane img;
            if (!card.isEventCard()) {
                img = createCard(card, true, true, upperList);
                img.setOnMouseClicked(e -> controller.drawUpperTribeCard(index));
            } else {
                img = createCard(card, false, false, upperList);
            }
            upperList.getChildren().add(img);
            i++;
        }
        drawUpperBuilding();
    }

    /**
     * Renders the lower card section: tribe card list with selection
     * and building deck.
     */

    private void renderLower() {
        lowerList.setSpacing(14);
        lowerList.setAlignment(Pos.CENTER);
        lowerList.getChildren().clear();
        // The index is the card's position in lowerListTribeCards, counting event cards too. Only
        // non-event cards can be clicked.
        int i = 0;
        for (TribeCard card : controller.getMiniModel().lowerListTribeCards) {
            int index = i;
            StackPane img;
            if (!card.isEventCard()) {
                img = createCard(card, true, true, lowerList);
                img.setOnMouseClicked(e -> controller.drawLowerTribeCard(index));
            } else {
                img = createCard(card, false, false, lowerList);
            }
            lowerList.getChildren().add(img);
            i++;
        }
        drawLowerBuilding();
    }

    /**
     * Sets the background image of the main window.
     * The image is scaled to fit the window.
     */

    private void renderBackground() {
        // The last two flags set contain and cover.
        BackgroundSize size = new BackgroundSize(BackgroundSize.AUTO, BackgroundSize.AUTO, false, false, true, true);
        mainHBox.setBackground(new Background(new BackgroundImage(loadImage("/GUIImages/Background.png"), BackgroundRepeat.NO_REPEAT, BackgroundRepeat.NO_REPEAT, BackgroundPosition.CENTER, size)));
    }

    /**
     * Renders the central board: deck, order card, and slot cards.
     */

    private void renderBoard() {
        board.setSpacing(14);
        board.setAlignment(Pos.CENTER);
        board.getChildren().clear();
        renderDeck();
        renderOrder();
        renderSlotMap();
    }

    /**
     * Renders the deck image for the current era.
     */

    private void renderDeck() {
        // Eras 2 and 3 have their own deck back. Any other era value falls back to the default
        // image.
        String path = switch (controller.getMiniModel().currentState.getEra()) {
            case 2 -> "/GUIImages/Backs/back-030.png";
            case 3 -> "/GUIImages/Backs/back-058.png";
            default -> "/GUIImages/Backs/back-001.png";
        };

        ImageView back = new ImageView(loadImage(path));
        back.fitHeightProperty().bind(board.sceneProperty().get().heightProperty().subtract(56).divide(4).multiply(0.94));
        back.setPreserveRatio(true);
        addClip(back);
        board.getChildren().add(back);
    }

    /**
     * Renders the order card with player totems placed at fixed
     * positions based on the number of players.
     * Totems already played are hidden.
     */

    private void renderOrder() {
        int numPlayers = controller.getMiniModel().players.size();
        StackPane card = createOrder(Integer.toString(numPlayers));

        // These are vertical ratios on the order card, one per turn position, keyed by player
        // count. Only counts 2 to 5 have entries.
        Map<Integer, double[]> slotPositions = Map.of(
                2, new double[]{0.229, 0.413},
                3, new double[]{0.183, 0.367, 0.548},
                4, new double[]{0.142, 0.316, 0.503, 0.690},
                5, new double[]{0.066, 0.251, 0.433, 0.617, 0.802}
        );

        double[] positions = slotPositions.get(numPlayers);
        // Player counts outside 2 to 5 have no positions, so the method returns before any totems
        // are placed.
        if (positions == null) return;

        Pane overlay = new Pane();
        // The overlay ignores the mouse so the totems never intercept clicks on the order card.
        overlay.setPickOnBounds(false);
        overlay.setMouseTransparent(true);

        // i indexes the positions array, so the order list must not hold more players than the
        // current player count.
        for (int i = 0; i < controller.getMiniModel().orderLogicCard.getPlayerList().size(); i++) {
            OrderPlayer op = controller.getMiniModel().orderLogicCard.getPlayerList().get(i);

            ImageView totem = new ImageView(loadImage("/GUIImages/Totems/totem_" + op.getPlayer().getTotem().toString().toLowerCase(Locale.ROOT) + ".png"));
            totem.setPreserveRatio(true);
            // A played totem is hidden, not removed, so the remaining totems keep their
            // index-based positions.
            if (op.isPlayed()) {
                totem.setVisible(false);
            }

            final double yRatio = positions[i];
            overlay.prefHeightProperty().bind(card.heightProperty());
            overlay.prefWidthProperty().bind(card.widthProperty());

            totem.fitHeightProperty().bind(card.heightProperty().multiply(0.323));

            // Position follows the card size. Example: a card 174.84 high with 4 players puts the
            // first totem's top at 174.84 * (0.142 - 0.196) ≈ -9.4, and the totem is 0.323 *
            // 174.84 ≈ 56.5 high.
            card.heightProperty().addListener((obs, ov, nv) ->
                    totem.setLayoutY(nv.doubleValue() * (yRatio - 0.196))
            );
            card.widthProperty().addListener((obs, ov, nv) ->
                    totem.setLayoutX(nv.doubleValue() * 0.364)
            );

            // The card may already be laid out, in which case the listeners above would not fire
            // until the next resize.
            if (card.getHeight() > 0) totem.setLayoutY(card.getHeight() * (yRatio - 0.196));
            if (card.getWidth() > 0) totem.setLayoutX(card.getWidth() * 0.364);

            overlay.getChildren().add(totem);
        }

        card.getChildren().add(overlay);
        board.getChildren().add(card);
    }

    /**
     * Renders all slots on the board.
     */

    private void renderSlotMap() {
        int i = 0;
        // The slot index is the entry's position in slotPlayerMap iteration order. Every slot is
        // clickable, occupied or not.
        for (Map.Entry<Slot, Player> entry : controller.getMiniModel().slotPlayerMap.entrySet()) {
            Slot slot = entry.getKey();
            int index = i;
            StackPane img = createSlot(slot, true, true);
            img.setOnMouseClicked(e -> controller.slotChoice(index));
            board.getChildren().add(img);
            i++;
        }
    }

    /**
     * Renders the local player's hand by clearing the container and
     * drawing all 7 card lists via {@link #drawMyHandList(ArrayList)}.
     */

    private void renderMyHand() {
        // Clearing first is required, because drawMyHandList only appends. The seven lists are
        // always drawn in this fixed order.
        myHand.getChildren().clear();
        myHand.setSpacing(14);
        myHand.setAlignment(Pos.CENTER);
        Player me = controller.getMiniModel().players.get(controller.getMyUsername());
        drawMyHandList(me.getArtists());
        drawMyHandList(me.getGatherers());
        drawMyHandList(me.getInventors());
        drawMyHandList(me.getBuilders());
        drawMyHandList(me.getShamans());
        drawMyHandList(me.getHunters());
        drawMyHandList(me.getBuildingCards());
    }

    /**
     * Initializes the popup container with styling and keeps
     * the popup scene fill transparent on every event.
     */

    private void initPopup() {
        popupCards = new HBox(10);
        popupCards.setAlignment(Pos.CENTER);
        popupCards.setPadding(new Insets(10));
        popupCards.setStyle("-fx-background-color: #b42224;" + "-fx-border-color: black;" + "-fx-border-width: 2;" + "-fx-border-radius: 10;" + "-fx-background-radius: 10;");
        popup.getContent().add(popupCards);
        // Hiding is handled by the scene press filter and the focus listener registered in
        // initialize.
        popup.setAutoHide(false);
        // The popup scene's fill is forced to transparent, so the rounded corners of popupCards
        // show without a square fill behind them.
        popup.addEventHandler(Event.ANY, e -> {
            if (popup.getScene() != null) {
                popup.getScene().setFill(Color.TRANSPARENT);
            }
        });
    }

    /**
     * Shows the popup centered on the owner window.
     */

    private void showPopup() {
        Window window = myHand.getScene().getWindow();
        // The popup is shown first so it has a measured size, then centred. Example: a window at
        // x=100 with width 1200 and a popup 400 wide gives x = 100 + (1200 - 400) / 2 = 500.
        popup.show(window, 0, 0);
        popup.getScene().setFill(Color.TRANSPARENT);
        popup.setX(window.getX() + (window.getWidth() - popup.getWidth()) / 2);
        popup.setY(window.getY() + (window.getHeight() - popup.getHeight()) / 2);
    }

    /**
     * Opens the popup with a generic list of playable cards.
     *
     * @param cardList
     *     the list of cards to show
     */

    private void openPopup(ArrayList<? extends PlayableCard> cardList) {
        popupCards.getChildren().clear();
        for (PlayableCard card : cardList) {
            popupCards.getChildren().add(createCardPopup(card, false, false));
        }
        showPopup();
    }

    /**
     * Opens the popup with the deck of cards of the upper building card,
     * allowing the player to choose which one to draw.
     *
     * @param cardList
     *     the list of cards to show
     */

    private void openPopupUpperBuilding(ArrayList<BuildingCard> cardList) {
        popupCards.getChildren().clear();
        for (int i = 0; i < cardList.size(); i++) {
            int index = i;
            StackPane img = createCardPopup(cardList.get(i), true, false);
            img.setOnMouseClicked(e -> {
                // The popup closes before the draw request is sent.
                popup.hide();
                controller.drawUpperBuildingCard(index);
            });
            popupCards.getChildren().add(img);
        }
        showPopup();
    }

    /**
     * Opens the popup with the deck of cards of the lower building card,
     * allowing the player to choose which one to draw.
     *
     * @param cardList
     *     the list of cards to show
     */

    private void openPopupLowerBuilding(ArrayList<BuildingCard> cardList) {
        popupCards.getChildren().clear();
        for (int i = 0; i < cardList.size(); i++) {
            int index = i;
            StackPane img = createCardPopup(cardList.get(i), true, false);
            img.setOnMouseClicked(e -> {
                popup.hide();
                controller.drawLowerBuildingCard(index);
            });
            popupCards.getChildren().add(img);
        }
        showPopup();
    }

    /**
     * Opens the popup with the details back image on click of the details button.
     */

    private void openDetailsPopup() {
        popupCards.getChildren().clear();

        ImageView img = new ImageView(loadImage("/GUIImages/Backs/back-118.png"));
        // The details image has a fixed height and does not follow the scene size.
        img.setFitHeight(290);
        img.setPreserveRatio(true);
        addClip(img);
        StackPane wrapper = new StackPane(img);
        addShadow(wrapper);

        popupCards.getChildren().add(wrapper);
        showPopup();
    }

    /**
     * Creates a StackPane with a card image for use in a popup,
     * with a fixed height of 200px.
     *
     * @param card
     *     the card to draw
     * @param withZoom
     *     whether to add the hover zoom effect
     * @param withShadow
     *     whether to add the drop shadow effect
     * @return a built {@link StackPane} card
     */

    private StackPane createCardPopup(PlayableCard card, boolean withZoom, boolean withShadow) {
        ImageView img = new ImageView(loadImage("/GUIImages/Fronts/card-" + card.getIdIMG() + ".png"));
        // Popup cards have a fixed 200px height, independent of the scene size.
        img.setFitHeight(200);
        img.setPreserveRatio(true);
        addClip(img);
        StackPane wrapper = new StackPane(img);
        if (withShadow) addShadow(wrapper);
        if (withZoom) addHoverZoom(wrapper);
        return wrapper;
    }
}
