/*
 * Drives the player's main game screen as a JavaFX controller, showing their ship grid, the rocket
 * track, buttons for viewing opponents' ships, the leader's draw-card action, elimination and
 * abandoning the race. When the FXML loader calls initialize, it indexes the direct ImageView and
 * Label children of anchorPane by fx:id into maps and preloads every tile image.
 * setServerAndClient must come after loading, because it reads the injected buttons, the rocket
 * map and the client's player list. showShip, loadRockets and the status methods then redraw nodes
 * found through those maps, while button handlers send requests through the server connection.
 */
package it.welletor.ingsw.is25am31.view.gui;

import it.welletor.ingsw.is25am31.model.components.AlienColor;
import it.welletor.ingsw.is25am31.model.components.BatteryComponent;
import it.welletor.ingsw.is25am31.model.components.Cabin;
import it.welletor.ingsw.is25am31.model.components.CargoHold;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.components.Good;
import it.welletor.ingsw.is25am31.model.components.MainCabin;
import it.welletor.ingsw.is25am31.model.player.Player;
import it.welletor.ingsw.is25am31.model.player.Ship;
import it.welletor.ingsw.is25am31.network.VirtualServer;
import it.welletor.ingsw.is25am31.view.ClientModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class Dashboard {

    @FXML
    private AnchorPane anchorPane;

    private Ship ship;

    /**
     * Keyed by fx:id of every ImageView child, including the rocket views; ship cells use ids of
     * the form "row,col", such as "7,7".
     */
    private final Map<String, ImageView> gridImages = new HashMap<>();
    /**
     * Keyed by fx:id; the overlay text for a ship cell uses the same "row,col" id as its image.
     */
    private final Map<String, Label> gridLabels = new HashMap<>();
    /**
     * Tile images keyed by component id from 1 to 156; an id whose resource is missing simply has
     * no entry.
     */
    private final Map<Integer, Image> componentImages = new HashMap<>();

    private VirtualServer server;
    private ClientModel client;
    /**
     * Rocket views keyed by track position, parsed from an id of the form "rocketN".
     */
    private final Map<Integer, ImageView> rocketImages = new HashMap<>();

    @FXML private Button viewShipButton1;
    @FXML private Button viewShipButton2;
    @FXML private Button viewShipButton3;

    /**
     * Stays null until setServerAndClient runs, so updateViewShipButtons and showElimination
     * depend on that call having happened.
     */
    private List<Button> viewShipButtons;

    /**
     * Both steps after storing the references read client.getPlayers(), so the client must already
     * know the player list.
     */
    public void setServerAndClient(VirtualServer s, ClientModel c) {
        this.server = s;
        this.client = c;

        viewShipButtons = List.of(viewShipButton1, viewShipButton2, viewShipButton3);
        updateViewShipButtons();

        loadRockets();
    }

    @FXML
    private void initialize() {
        // Only direct children are scanned; nodes nested inside other containers are never
        // registered.
        for (Node node : anchorPane.getChildren()) {
            if (node instanceof ImageView && node.getId() != null) {
                String id = node.getId();
                gridImages.put(id, (ImageView) node);

                // For example, "rocket12" gives substring(6) = "12" and position 12; the view also
                // stays registered in gridImages.
                if (id.startsWith("rocket")) {
                    try {
                        int pos = Integer.parseInt(id.substring(6));
                        rocketImages.put(pos, (ImageView) node);
                    } catch (NumberFormatException e) {
                        System.err.println("ID razzo non valido: " + id);
                    }
                }

            } else if (node instanceof Label && node.getId() != null) {
                gridLabels.put(node.getId(), (Label) node);
            }
        }
        // Tiles are read once here, so redraws need no resource I/O except for the main cabin.
        loadComponentImages();
    }

    /** Reads all 156 image tiles and stores them in componentImages map. */
    private void loadComponentImages() {
        // A missing resource is skipped silently; a read error is logged and the loop moves on to
        // the next id.
        for (int id = 1; id <= 156; id++) {
            String path = "/it/welletor/ingsw/is25am31/image/tiles/GT-new_tiles_16_for web" + id + ".jpg";
            try (InputStream is = getClass().getResourceAsStream(path)) {
                if (is != null) {
                    componentImages.put(id, new Image(is));
                }
            } catch (Exception e) {
                System.err.println("Errore caricando immagine ID " + id + ": " + e.getMessage());
            }
        }
    }

    /** Stores the given ship and refreshes the grid view. */
    public void showShip(Ship ship) {
        this.ship = ship;
        updateShipView();
    }

    /**
     * Redraws the 5x7 block of cells, rows 5 to 9 and columns 4 to 10, offsetting to ship
     * coordinates; cell "6,8" reads getComponent(1, 4). This requires a non-null ship set by
     * showShip.
     */
    private void updateShipView() {
        for (int row = 5; row <= 9; row++) {
            for (int col = 4; col <= 10; col++) {
                String id = row + "," + col;
                ImageView imageView = gridImages.get(id);
                Label label = gridLabels.get(id);

                // Each cell is reset first so a cell that is now empty does not keep an earlier
                // image or text.
                if (imageView != null) {
                    imageView.setImage(null);
                    imageView.setVisible(false);
                }

                if (label != null) {
                    label.setText("");
                    label.setVisible(false);
                }

                Component c = ship.getComponent(row - 5, col - 4);
                if (c != null) {
                    // Only cell "7,7", ship coordinate (2, 3), gets this treatment, and its image
                    // is chosen by cabin colour instead of by component id.
                    if (c instanceof MainCabin && id.equals("7,7")) {
                        MainCabin cabin = (MainCabin) c;
                        int mainCabinImageId = switch (cabin.getColor()) {
                            case RED -> 52;
                            case BLUE -> 33;
                            case GREEN -> 34;
                            case YELLOW -> 61;
                        };

                        // This image is loaded from resources on every redraw instead of being
                        // taken from componentImages.
                        String path = "/it/welletor/ingsw/is25am31/image/tiles/GT-new_tiles_16_for web" + mainCabinImageId + ".jpg";
                        try (InputStream is = getClass().getResourceAsStream(path)) {
                            if (is != null && imageView != null) {
                                Image img = new Image(is);
                                imageView.setImage(img);
                                imageView.setRotate(0);
                                imageView.setVisible(true);
                            } else {
                                System.err.println("⚠ Errore caricamento MainCabin: " + path);
                            }
                        } catch (Exception e) {
                            System.err.println("Errore MainCabin ID " + mainCabinImageId + ": " + e.getMessage());
                        }


                        // The general steps below still run for this component, so a
                        // componentImages entry for its id replaces this image and rotation, and
                        // the label branches set the text again.
                        if (label != null) {
                            label.setText(String.valueOf(cabin.getCrewMembers()));
                            label.setVisible(true);
                        }
                    }

                    if (imageView != null) {
                        Image img = componentImages.get(c.getId());
                        if (img != null) {
                            imageView.setImage(img);
                            // The angle is applied with setRotate; for example, RIGHT turns the
                            // tile 90 degrees and BACK turns it 180.
                            double angle = switch (c.getOrientation()) {
                                case LEFT -> 270;
                                case RIGHT -> 90;
                                case BACK -> 180;
                                case FRONT -> 0;
                            };
                            imageView.setRotate(angle);
                            imageView.setVisible(true);
                        }
                    }
                    if (label != null) {
                        // The first matching instanceof branch wins, so the order of these checks
                        // decides which text a component gets.
                        if (c instanceof BatteryComponent) {
                            BatteryComponent b = (BatteryComponent) c;
                            label.setText(b.getCapacity() + "/" + b.getMaxCapacity());
                            label.setVisible(true);
                        } else if (c instanceof CargoHold) {
                            CargoHold ch = (CargoHold) c;
                            // For example, a capacity of 3 holding RED and BLUE gives "RB-".
                            StringBuilder sb = new StringBuilder();
                            for (Good g : ch.getContains()) {
                                String symbol = switch (g) {
                                    case RED -> "R";
                                    case BLUE -> "B";
                                    case GREEN -> "G";
                                    case YELLOW -> "Y";
                                };
                                sb.append(symbol);
                            }
                            // The text is padded with '-' up to the capacity; if the hold already
                            // contains as many goods as its capacity or more, no padding is added.
                            while (sb.length() < ch.getCapacity()) {
                                sb.append("-");
                            }
                            label.setText(sb.toString());
                            label.setVisible(true);
                        } else if (c instanceof Cabin) {
                            Cabin cabin = (Cabin) c;
                            AlienColor alien = cabin.getCurrentAlien();
                            // An alien takes precedence over the crew count; with no alien the
                            // text is "n/2", or "0/2" when the crew is empty.
                            if (alien == AlienColor.BROWN) {
                                label.setText("BA");
                            } else if (alien == AlienColor.PURPLE) {
                                label.setText("PA");
                            } else if (cabin.getCrewMembers() > 0) {
                                label.setText(cabin.getCrewMembers() + "/2");
                            } else {
                                label.setText("0/2");
                            }
                            label.setVisible(true);
                        } else if (c instanceof MainCabin) {
                            label.setText(String.valueOf(((MainCabin) c).getCrewMembers()) + "/2");
                            label.setVisible(true);
                        } else {
                            label.setVisible(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opponent nicknames in player-list order, so index i belongs to view button i; the list is
     * replaced on every updateViewShipButtons call.
     */
    private List<String> otherNicknames = new ArrayList<>();

    @FXML
    private Button drawCardButton;

    private boolean isLeader;

    @FXML
    private Label notificationLabel;

    @FXML
    private Button drawcardButton;

    private Stage stage;

    @FXML
    private Button abandonButton;

    private Gui gui;

    /**
     * For example, with players A, B and C where this client is B, the list is [A, C]: button 1
     * shows A, button 2 shows C and button 3 is hidden.
     */
    private void updateViewShipButtons() {
        String myNick = client.getNickname();
        otherNicknames = client.getPlayers().stream()
                .map(Player::getNickname)
                .filter(nick -> !nick.equals(myNick))
                .toList();

        for (int i = 0; i < viewShipButtons.size(); i++) {
            if (i < otherNicknames.size()) {
                String nickname = otherNicknames.get(i);
                Button btn = viewShipButtons.get(i);
                btn.setText("View " + nickname + "'s ship");
                btn.setVisible(true);
            } else {
                viewShipButtons.get(i).setVisible(false);
            }
        }
    }

    @FXML
    private void handleViewShip1() { requestOpponentShip(0); }

    @FXML
    private void handleViewShip2() { requestOpponentShip(1); }

    @FXML
    private void handleViewShip3() { requestOpponentShip(2); }

    /**
     * Clicks on indexes with no opponent are ignored. The viewing flag is set before the server
     * call and stays set even if that call throws.
     */
    private void requestOpponentShip(int index) {
        if (index >= otherNicknames.size()) return;
        String opponent = otherNicknames.get(index);
        try {
            client.setViewingOpponentShip(true);
            server.showShip(client.getClientId(), opponent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call opens a new window from opponentShipView.fxml; this local stage shadows the field,
     * which is left unchanged.
     */
    public void showOpponentShip(Ship ship) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/it/welletor/ingsw/is25am31/opponentShipView.fxml"));
            Parent root = loader.load();
            OpponentShipController controller = loader.getController();
            controller.showShip(ship, 1);

            Stage stage = new Stage();
            stage.setTitle("Opposing Ship");
            stage.setScene(new Scene(root));
            stage.show();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides every rocket view, then shows one view per player. When two players wrap to the same
     * position they share one view, and the later player in the list sets its image.
     */
    public void loadRockets() {
        for (ImageView view : rocketImages.values()) {
            view.setImage(null);
            view.setVisible(false);
        }

        List<Player> players = client.getPlayers();
        for (Player p : players) {
            int position = p.getRocket().getPosition();
            // This wraps any position into 0 to 17, including negative values; for example, -3
            // gives ((-3 % 18) + 18) % 18 = 15, and 20 gives 2.
            int pos = ((position % 18) + 18) % 18;
            ImageView view = rocketImages.get(pos);

            if (view != null) {
                String color = switch (p.getRocket().getColor()) {
                    case RED -> "rosso";
                    case BLUE -> "blu";
                    case GREEN -> "verde";
                    case YELLOW -> "giallo";
                };
                String path = "/it/welletor/ingsw/is25am31/image/rockets/razzo_" + color + ".jpeg";
                try (InputStream is = getClass().getResourceAsStream(path)) {
                    if (is != null) {
                        view.setImage(new Image(is));
                        view.setVisible(true);
                    }
                } catch (Exception e) {
                    System.err.println("Errore caricando immagine razzo: " + e.getMessage());
                }
            }
        }
    }

    /**
     * The null checks let this run before FXML injection; only the leader gets an enabled draw
     * button.
     */
    public void setLeader(boolean isLeader) {
    this.isLeader = isLeader;

    if (drawCardButton != null) {
        drawCardButton.setDisable(!isLeader);
    }

    if (notificationLabel != null) {
        if (isLeader) {
            notificationLabel.setText("You are the LEADER, draw a card.");
        } else {
            notificationLabel.setText("Wait for the LEADER to draw a card.");
        }
    }
}

    /**
     * The button is disabled only after the call succeeds; if it throws, the button stays enabled
     * so the player can try again.
     */
    @FXML
    private void handleDrawCard() {
        try {
            server.drawCard(client.getClientId());
            drawCardButton.setDisable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only codes 1 to 4 are accepted; any other code throws IllegalStateException before the label
     * changes.
     */
    public void showElimination(int reasonCode) {
        String reason = switch (reasonCode) {
            case 1 -> "You lost because your engine power is 0";
            case 2 -> "You lost because you don't have any crew members left";
            case 3 -> "You lost because someone lapped you";
            case 4 -> "You have abandoned the race";
            default -> throw new IllegalStateException("Unexpected value: " + reasonCode);
        };
        notificationLabel.setText(reason);

        // The ".button" selector matches Button nodes anywhere in the subtree, not only direct
        // children.
        for (Node node : anchorPane.lookupAll(".button")) {
            if (node instanceof Button) {
                Button btn = (Button) node;
                // The view-ship buttons stay enabled, so an eliminated player can still look at
                // the other ships.
                if (!viewShipButtons.contains(btn)) {
                    btn.setDisable(true);
                }
            }
        }
        // Text inputs anywhere in the subtree are disabled as well.
        for (Node node : anchorPane.lookupAll(".text-field")) {
            node.setDisable(true);
        }
    }


    public void setStage(Stage stage) {
        this.stage = stage;
    }

    public Stage getStage() {
        return stage;
    }

    public void setGui(Gui gui) {
        this.gui = gui;
    }

    /**
     * This handler uses gui's server and client instead of the fields set by setServerAndClient,
     * so setGui must be called first.
     */
    @FXML
    private void handleAbandonRace() {
        try {
            gui.getServer().abandonRace(gui.getClient().getClientId());
            notificationLabel.setText("You left the race. Now you are a spectator.");
            abandonButton.setDisable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
