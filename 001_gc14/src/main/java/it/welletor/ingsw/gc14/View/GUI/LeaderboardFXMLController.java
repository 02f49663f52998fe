/*
 * Builds the end-of-game leaderboard screen. `setController` must run before `render`, `onNewGame`
 * or any row click, because each of them reads the controller. `initialize` loads the font, paints
 * the background and builds one reusable popup. `render` rebuilds the ranking from the mini
 * model's `standingPlayers`, in the order that list holds them. It adds a win or loss banner, then
 * one clickable row per player. A click fills the shared popup with that player's cards, looked up
 * again by username. A static cache ensures each image resource is decoded at most once per path
 * across every instance.
 */
package it.welletor.ingsw.gc14.View.GUI;

import it.welletor.ingsw.gc14.Controller.ClientController;
import it.welletor.ingsw.gc14.Model.PlayableCard;
import it.welletor.ingsw.gc14.Model.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javafx.animation.ScaleTransition;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.effect.DropShadow;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.text.Font;
import javafx.stage.Popup;
import javafx.stage.Window;
import javafx.util.Duration;

public class LeaderboardFXMLController {

    @FXML
    private StackPane rootPane;

    @FXML
    private VBox mainVBox;

    @FXML
    private VBox rankingList;

    /**
     * Stays null until `setController` is called; `render`, `openPlayerPopup`, `getPlayerCards`
     * and `onNewGame` all dereference it.
     */
    private ClientController controller;

    /**
     * Created once in `initPopup` and reused for every player; `openPlayerPopup` clears and
     * refills `popupContent` on each click instead of building a new window.
     */
    private Popup popup;
    private VBox popupContent;

    /**
     * Run by `onNewGame` only after the controller has disconnected.
     */
    private Runnable action;

    /**
     * Keyed by classpath resource path and static, so every instance of this controller shares the
     * same decoded images.
     */
    private static final Map<String, Image> imageCache = new HashMap<>();

    private Image loadImage(String path) {
        // `getResourceAsStream` returns null for a missing resource, so `requireNonNull` throws.
        // `computeIfAbsent` then stores nothing, and a later call for the same path tries again.
        return imageCache.computeIfAbsent(path,
                p -> new Image(Objects.requireNonNull(getClass().getResourceAsStream(p))));
    }

    /**
     * Both values are kept as given, with no null check; a null action only fails later, when
     * `onNewGame` runs it.
     */
    public void setController(ClientController controller, Runnable action) {
        this.controller = controller;
        this.action = action;
    }

    @FXML
    public void initialize() {
        // Font custom
        // Loaded from its URL, so the font loader closes the stream it opens.
        Font.loadFont(getClass().getResource("/Fonts/InknutAntiqua-Regular.ttf").toExternalForm(), 14);

        // CSS trigger quando la scena è pronta
        mainVBox.sceneProperty().addListener((obs, oldScene, newScene) -> {
            // `applyCss` on the new root makes styles take effect as soon as the view joins a
            // scene, rather than waiting for the next layout pass.
            if (newScene != null) {
                newScene.getRoot().applyCss();
            }
        });

        // Runs here because the `@FXML` fields, which both helpers touch, have been injected by
        // the time `initialize` is called.
        renderBackground();
        initPopup();


    }

    public void render() {
        // Clearing first lets `render` be called again without duplicating rows; with an empty
        // `standingPlayers` the list is simply left blank.
        rankingList.getChildren().clear();

        if (!controller.getMiniModel().standingPlayers.isEmpty()) {
            List<Player> sorted = controller.getMiniModel().standingPlayers;
            // Only the first entry decides the banner. For example, if the first entry is "bob"
            // and my username is "alice", the label reads GAME OVER in red with a red glow.
            boolean iWon = sorted.get(0).getUserName().equals(controller.getMyUsername());

            // ── Outcome banner ────────────────────────────────────────────────
            Label outcomeLabel = new Label(iWon ? "🏆 WINNER! 🏆" : "GAME OVER");
            outcomeLabel.setStyle(
                    "-fx-font-size: 64px;" +
                            "-fx-font-weight: bold;" +
                            "-fx-text-fill: " + (iWon ? "#FFD700;" : "#FF4444;"));

            DropShadow glow = new DropShadow();
            glow.setColor(iWon ? Color.rgb(255, 200, 0, 0.95) : Color.rgb(220, 0, 0, 0.95));
            glow.setRadius(35);
            glow.setSpread(0.35);
            outcomeLabel.setEffect(glow);

            rankingList.getChildren().add(outcomeLabel);

            // Small gap between banner and cards
            Region sep = new Region();
            sep.setPrefHeight(16);
            rankingList.getChildren().add(sep);

            // ── One card per player ───────────────────────────────────────────
            for (int i = 0; i < sorted.size(); i++) {
                // Positions are 1-based: index 0 becomes position 1, which gets the gold medal
                // colour in `createPlayerRow`.
                rankingList.getChildren().add(createPlayerRow(i + 1, sorted.get(i)));
            }
        }
    }

    private void addHoverZoom(Node node) {
        // Each transition is built once per node and replayed on every hover. With no start value
        // set, each run starts from the node's current scale, so leaving mid-zoom shrinks smoothly
        // from wherever it reached.
        ScaleTransition scaleUp = new ScaleTransition(Duration.millis(150), node);
        scaleUp.setToX(1.02);
        scaleUp.setToY(1.02);

        ScaleTransition scaleDown = new ScaleTransition(Duration.millis(150), node);
        scaleDown.setToX(1.0);
        scaleDown.setToY(1.0);

        // `addEventHandler` adds these handlers next to the row's `setOnMouseClicked` handler
        // instead of replacing it.
        node.addEventHandler(MouseEvent.MOUSE_ENTERED, e -> {
            scaleUp.play();
            node.setCursor(Cursor.HAND);
        });

        node.addEventHandler(MouseEvent.MOUSE_EXITED, e -> {
            scaleDown.play();
            node.setCursor(Cursor.DEFAULT);
        });
    }

    /**
     * A node holds a single effect, so this replaces any effect the node already had.
     */
    private void addShadow(Node node) {
        DropShadow shadow = new DropShadow();
        shadow.setColor(Color.rgb(0, 0, 0, 0.6));
        shadow.setRadius(12);
        shadow.setOffsetX(3);
        shadow.setOffsetY(3);
        node.setEffect(shadow);
    }

    private HBox createPlayerRow(int position, Player player) {
        HBox row = new HBox(20);
        row.setAlignment(Pos.CENTER_LEFT);
        row.setPadding(new Insets(14, 28, 14, 28));
        // An unbounded max width lets the row stretch across the full width of `rankingList`.
        row.setMaxWidth(Double.MAX_VALUE);

        // ---- Background gradiente più scuro (tipo card premium) ----
        LinearGradient gradient = new LinearGradient(
                0, 0, 1, 0,
                true,
                CycleMethod.NO_CYCLE,
                new Stop(0.0, Color.rgb(0,0,0,0.75)),
                new Stop(0.5, Color.rgb(0,0,0,0.60)),
                new Stop(1.0, Color.rgb(0,0,0,0.75))
        );

        row.setBackground(new Background(
                new BackgroundFill(gradient, new CornerRadii(12), Insets.EMPTY)
        ));

        // ---- Shadow ----
        addShadow(row);
        addHoverZoom(row);

        // MEDAGLIA
        Label posLabel = new Label(position + "°");
        posLabel.setMinWidth(55);

        // Positions 1, 2 and 3 get gold, silver and bronze text. Any other position falls to the
        // default, so fourth place reads in light grey.
        String medalColor = switch (position) {
            case 1 -> "#FFD700";
            case 2 -> "#C0C0C0";
            case 3 -> "#CD7F32";
            default -> "#EEEEEE";
        };

        posLabel.setStyle(
                "-fx-font-size: 28px; -fx-font-weight: bold; -fx-text-fill: " + medalColor + ";"
        );

        // TOTEM
        ImageView totem = new ImageView(
                loadImage("/GUIImages/Totems/totem_" + player.getTotem().toString().toLowerCase(Locale.ROOT) + ".png")
        );
        // The totem file name uses the totem's `toString` lowercased with `Locale.ROOT`, so the
        // path does not change with the machine's default locale.
        totem.setFitHeight(55);
        totem.setPreserveRatio(true);

        // NOME
        Label nameLabel = new Label(player.getUserName());
        // The local player's name is drawn in red and every other name in white; the match is on
        // exact username equality.
        nameLabel.setStyle(
                "-fx-font-size: 22px; -fx-font-weight: bold; -fx-text-fill: " +
                        (player.getUserName().equals(controller.getMyUsername()) ? "#ff6b6b;" : "#FFFFFF;")
        );
        // The name label takes all spare width, which pushes the stats and prestige boxes to the
        // right edge of the row.
        HBox.setHgrow(nameLabel, Priority.ALWAYS);
        // Built before the prestige box but added after the name, following the order of the
        // `addAll` call below.
        HBox stats = createStatsBox(player);

        // PP
        HBox ppBox = new HBox(6);
        ppBox.setAlignment(Pos.CENTER);

        ImageView ppIcon = new ImageView(
                loadImage("/GUIImages/Icons/PrestigePoint.png")
        );
        ppIcon.setFitHeight(45);
        ppIcon.setPreserveRatio(true);

        // Prestige is the large gold number at the far right of the row.
        Label ppLabel = new Label(String.valueOf(player.getPrestigeValue()));
        ppLabel.setStyle("-fx-font-size: 28px; -fx-font-weight: bold; -fx-text-fill: #FFD700;");

        ppBox.getChildren().addAll(ppIcon, ppLabel);

        // aggiunta elementi
        row.getChildren().addAll(posLabel, totem, nameLabel, stats, ppBox);

        // click popup
        row.setOnMouseClicked(e -> openPlayerPopup(player));

        return row;
    }

    /**
     * Food shows a stored value; every other item shows the size of one of the player's card
     * lists, in a fixed order that all rows share.
     */
    private HBox createStatsBox(Player player) {
        HBox stats = new HBox(14);
        stats.setAlignment(Pos.CENTER);

        stats.getChildren().add(createStatItem(
                "/GUIImages/Icons/Food.png",
                String.valueOf(player.getFoodValue()),
                26
        ));

        stats.getChildren().add(createStatItem("/GUIImages/Icons/Artist.png",
                String.valueOf(player.getArtists().size()), 26));

        stats.getChildren().add(createStatItem("/GUIImages/Icons/Gatherer.png",
                String.valueOf(player.getGatherers().size()), 26));

        stats.getChildren().add(createStatItem("/GUIImages/Icons/Inventor.png",
                String.valueOf(player.getInventors().size()), 26));

        stats.getChildren().add(createStatItem("/GUIImages/Icons/Builder.png",
                String.valueOf(player.getBuilders().size()), 26));

        stats.getChildren().add(createStatItem("/GUIImages/Icons/Shaman.png",
                String.valueOf(player.getShamans().size()), 26));

        stats.getChildren().add(createStatItem("/GUIImages/Icons/Hunter.png",
                String.valueOf(player.getHunters().size()), 26));

        stats.getChildren().add(createStatItem("/GUIImages/Icons/Building.png",
                String.valueOf(player.getBuildingCards().size()), 26));

        return stats;
    }

    /**
     * Each stat is an icon scaled to `iconHeight` with its ratio kept, followed by a bold white
     * value with a dark shadow behind it.
     */
    private HBox createStatItem(String iconPath, String value, double iconHeight) {
        HBox box = new HBox(4);
        box.setAlignment(Pos.CENTER);

        ImageView icon = new ImageView(loadImage(iconPath));
        icon.setFitHeight(iconHeight);
        icon.setPreserveRatio(true);

        Label label = new Label(value);
        label.setStyle(
                "-fx-font-size: 16px; " +
                        "-fx-text-fill: #FFFFFF; " +
                        "-fx-font-weight: bold;"
        );

        // shadow leggibilità
        DropShadow textShadow = new DropShadow();
        textShadow.setColor(Color.rgb(0,0,0,0.9));
        textShadow.setRadius(4);
        label.setEffect(textShadow);

        box.getChildren().addAll(icon, label);
        return box;
    }

    /**
     * The popup auto-hides, so a click outside it or a loss of focus closes it without an explicit
     * close control.
     */
    private void initPopup() {
        popupContent = new VBox(12);
        popupContent.setAlignment(Pos.CENTER);
        popupContent.setPadding(new Insets(16));
        popupContent.setStyle(
                "-fx-background-color: rgba(20,10,5,0.97);" +
                        "-fx-border-color: #8B4513;" +
                        "-fx-border-width: 3;" +
                        "-fx-border-radius: 14;" +
                        "-fx-background-radius: 14;"
        );

        popup = new Popup();
        popup.getContent().add(popupContent);
        popup.setAutoHide(true);

        // The scene fill is reset to transparent on every event reaching the popup, guarded
        // because the scene may not exist yet; this keeps the rounded corners from showing an
        // opaque backdrop.
        popup.addEventHandler(Event.ANY, e -> {
            if (popup.getScene() != null)
                popup.getScene().setFill(Color.TRANSPARENT);
        });
    }

    private void openPlayerPopup(Player player) {
        // Clearing first means the popup shows only the most recently clicked player.
        popupContent.getChildren().clear();

        HBox header = new HBox(10);
        header.setAlignment(Pos.CENTER);

        ImageView totem = new ImageView(
                loadImage("/GUIImages/Totems/totem_" + player.getTotem().toString().toLowerCase(Locale.ROOT) + ".png")
        );
        totem.setFitHeight(30);
        totem.setPreserveRatio(true);

        Label nameLabel = new Label(player.getUserName());
        nameLabel.setStyle(
                "-fx-font-size: 18px; -fx-font-weight: bold; -fx-text-fill: #FFD700;"
        );

        header.getChildren().addAll(totem, nameLabel);
        popupContent.getChildren().add(header);

        // Each pair is an icon file name and the key `getPlayerCards` switches on. A key that
        // matches no case gets an empty list, so that type never shows a row.
        String[][] types = {
                {"Artist", "artists"},
                {"Gatherer", "gatherers"},
                {"Inventor", "inventors"},
                {"Builder", "builders"},
                {"Shaman", "shamans"},
                {"Hunter", "hunters"},
                {"Building", "buildingCards"}
        };

        VBox grid = new VBox(6);
        grid.setAlignment(Pos.CENTER_LEFT);
        boolean hasAnyCard = false;

        for (String[] type : types) {
            String typeName = type[0];
            String field = type[1];
            // Cards are read from the mini model's players map by username rather than from the
            // clicked `Player` object.
            ArrayList<PlayableCard> cards = getPlayerCards(player.getUserName(), field);

            // A type is skipped when it has no cards, so the popup lists only types the player
            // actually holds.
            if (!cards.isEmpty()) {
                hasAnyCard = true;
                HBox row = new HBox(6);
                row.setAlignment(Pos.CENTER_LEFT);

                ImageView typeIcon = new ImageView(
                        loadImage("/GUIImages/Icons/" + typeName + ".png")
                );
                typeIcon.setFitHeight(22);
                typeIcon.setPreserveRatio(true);
                row.getChildren().add(typeIcon);

                for (PlayableCard card : cards) {
                    ImageView img = new ImageView(
                            loadImage("/GUIImages/Fronts/card-" + card.getIdIMG() + ".png")
                    );
                    img.setFitHeight(230);
                    img.setPreserveRatio(true);
                    img.setCursor(Cursor.HAND);

                    row.getChildren().add(img);
                }
                grid.getChildren().add(row);
            }
        }

        // "No cards" appears only when all seven types came back empty.
        if (!hasAnyCard) {
            Label empty = new Label("No cards");
            empty.setStyle("-fx-font-size: 14px; -fx-text-fill: #888888;");
            grid.getChildren().add(empty);
        }

        ScrollPane scrollPane = new ScrollPane(grid);
        scrollPane.setFitToWidth(true);
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        scrollPane.setStyle(
                "-fx-background: transparent; " +
                        "-fx-background-color: transparent;"
        );

        // Needs `rootPane` to be in a showing window. The scroll area is capped at 80% of the
        // window height, so an 800px-tall window gives at most 640px.
        Window window = rootPane.getScene().getWindow();
        scrollPane.setMaxHeight(window.getHeight() * 0.8);

        popupContent.getChildren().add(scrollPane);

        // The popup is shown at 0,0 first because its width and height are only known once it is
        // showing. It is then centred: a window at x=100 and 1200 wide with a 600-wide popup gives
        // x = 100 + (1200 - 600) / 2 = 400.
        popup.show(window, 0, 0);
        popup.getScene().setFill(Color.TRANSPARENT);

        popup.setX(window.getX() + (window.getWidth() - popup.getWidth()) / 2);
        popup.setY(window.getY() + (window.getHeight() - popup.getHeight()) / 2);
    }

    /**
     * Each list is copied into a new ArrayList. An unknown type returns an empty list, while a
     * username missing from `players` leaves `p` null and throws here.
     */
    private ArrayList<PlayableCard> getPlayerCards(String username, String type) {
        Player p = controller.getMiniModel().players.get(username);
        return switch (type) {
            case "artists" -> new ArrayList<>(p.getArtists());
            case "gatherers" -> new ArrayList<>(p.getGatherers());
            case "inventors" -> new ArrayList<>(p.getInventors());
            case "builders" -> new ArrayList<>(p.getBuilders());
            case "shamans" -> new ArrayList<>(p.getShamans());
            case "hunters" -> new ArrayList<>(p.getHunters());
            case "buildingCards" -> new ArrayList<>(p.getBuildingCards());
            default -> new ArrayList<>();
        };
    }

    private void renderBackground() {
        // With cover true the image is scaled to fill the whole pane.
        BackgroundSize size = new BackgroundSize(
                BackgroundSize.AUTO, BackgroundSize.AUTO,
                false, false,
                true, true
        );

        rootPane.setBackground(new Background(
                new BackgroundImage(
                        loadImage("/GUIImages/Background.png"),
                        BackgroundRepeat.NO_REPEAT,
                        BackgroundRepeat.NO_REPEAT,
                        BackgroundPosition.CENTER,
                        size
                )
        ));
    }

    /**
     * Disconnects first, then hands control to the action supplied through `setController`.
     */
    @FXML
    private void onNewGame() {
        controller.disconnect();
        action.run();
    }
}
