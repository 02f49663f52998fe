/*
 * Drives the in-game JavaFX dashboard. On FXML load it indexes the anchor pane's image views and
 * labels by id and preloads the tile images. It then draws the player's ship into a grid of cells
 * keyed "row,col" and places each rocket on a 24-slot track. Button actions (draw card, view an
 * opponent's ship, abandon) go to the server, and an opponent's ship opens in its own window.
 * setServerAndClient must follow FXML initialization, because it captures injected buttons and
 * reads the client model to fill buttons and rockets.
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

public class Dashboard2 {

    @FXML
    private AnchorPane anchorPane;

    private Ship ship;
    /**
     * Holds every direct-child ImageView that has an id, including the rocket views, so grid cells
     * are found by ids such as "7,7".
     */
    private final Map<String, ImageView> gridImages = new HashMap<>();
    private final Map<String, Label> gridLabels = new HashMap<>();
    /**
     * Keyed by component id from 1 to 156; an id whose resource is missing has no entry, and its
     * cell is left without that image.
     */
    private final Map<Integer, Image> componentImages = new HashMap<>();

    private VirtualServer server;
    private ClientModel client;
    /**
     * Keyed by track slot, parsed from ids of the form "rocketN".
     */
    private final Map<Integer, ImageView> rocketImages = new HashMap<>();

    @FXML private Button viewShipButton1;
    @FXML private Button viewShipButton2;
    @FXML private Button viewShipButton3;
    private List<Button> viewShipButtons;

    /**
     * Must run after FXML injection, since it reads the three injected buttons, and after the
     * client model holds the player list.
     */
    public void setServerAndClient(VirtualServer server, ClientModel client) {
        this.server = server;
        this.client = client;
        // List.of rejects null elements, so all three buttons must be defined in the FXML.
        this.viewShipButtons = List.of(viewShipButton1, viewShipButton2, viewShipButton3);
        updateViewShipButtons();
        loadRockets();
    }

    @FXML
    private void initialize() {
        // Only direct children of the anchor pane are scanned; nodes nested in other containers
        // are never indexed.
        for (Node node : anchorPane.getChildren()) {
            if (node instanceof ImageView imageView && imageView.getId() != null) {
                String id = imageView.getId();
                gridImages.put(id, imageView);

                if (id.startsWith("rocket")) {
                    try {
                        // substring(6) drops the six-letter "rocket" prefix, so "rocket12" maps to
                        // slot 12; a non-numeric suffix is logged and skipped but stays in
                        // gridImages.
                        int pos = Integer.parseInt(id.substring(6));
                        rocketImages.put(pos, imageView);
                    } catch (NumberFormatException e) {
                        System.err.println("ID razzo non valido: " + id);
                    }
                }
            } else if (node instanceof Label label && label.getId() != null) {
                gridLabels.put(label.getId(), label);
            }
        }
        loadComponentImages();
    }

    private void loadComponentImages() {
        // A null stream means the resource is absent and is skipped silently; only read or decode
        // failures are logged.
        for (int id = 1; id <= 156; id++) {
            String path = "/it/welletor/ingsw/is25am31/image/tiles/GT-new_tiles_16_for web" + id + ".jpg";
            try (InputStream stream = getClass().getResourceAsStream(path)) {
                if (stream != null) {
                    componentImages.put(id, new Image(stream));
                }
            } catch (Exception e) {
                System.err.println("Errore caricando immagine ID " + id + ": " + e.getMessage());
            }
        }
    }

    public void showShip(Ship ship) {
        this.ship = ship;
        updateShipView();
    }

    private void updateShipView() {
        // Screen rows 5 to 9 and columns 4 to 10 map to ship coordinates by subtracting 5 and 4,
        // so cell "7,7" is ship position (2,3). Each cell is cleared first, so a component no
        // longer on the ship disappears on redraw.
        for (int row = 5; row <= 9; row++) {
            for (int col = 4; col <= 10; col++) {
                String id = row + "," + col;
                ImageView imageView = gridImages.get(id);
                Label label = gridLabels.get(id);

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
                    // A main cabin at "7,7" gets a tile chosen by its color, loaded from resources
                    // rather than from componentImages, with its crew count as label text.
                    if (c instanceof MainCabin cabin && id.equals("7,7")) {
                        int mainCabinImageId = switch (cabin.getColor()) {
                            case RED -> 52;
                            case BLUE -> 33;
                            case GREEN -> 34;
                            case YELLOW -> 61;
                        };

                        String path = "/it/welletor/ingsw/is25am31/image/tiles/GT-new_tiles_16_for web" + mainCabinImageId + ".jpg";
                        try (InputStream stream = getClass().getResourceAsStream(path)) {
                            if (stream != null && imageView != null) {
                                Image img = new Image(stream);
                                imageView.setImage(img);
                                imageView.setRotate(0);
                                imageView.setVisible(true);
                            } else {
                                System.err.println("⚠ Errore caricamento MainCabin: " + path);
                            }
                        } catch (Exception e) {
                            System.err.println("Errore MainCabin ID " + mainCabinImageId + ": " + e.getMessage());
                        }

                        if (label != null) {
                            label.setText(String.valueOf(cabin.getCrewMembers()));
                            label.setVisible(true);
                        }
                    }

                    // Every component then takes the preloaded image for its own id, rotated by
                    // orientation: LEFT 270, RIGHT 90, BACK 180, FRONT 0 degrees. If no image
                    // exists for that id, whatever the view already shows stays.
                    if (imageView != null) {
                        Image img = componentImages.get(c.getId());
                        if (img != null) {
                            imageView.setImage(img);
                            imageView.setRotate(switch (c.getOrientation()) {
                                case LEFT -> 270;
                                case RIGHT -> 90;
                                case BACK -> 180;
                                case FRONT -> 0;
                            });
                            imageView.setVisible(true);
                        }
                    }

                    if (label != null) {
                        if (c instanceof BatteryComponent b) {
                            // Shows charge over maximum, e.g. capacity 2 of max 3 gives "2/3".
                            label.setText(b.getCapacity() + "/" + b.getMaxCapacity());
                            label.setVisible(true);
                        } else if (c instanceof CargoHold ch) {
                            // One letter per stored good, then "-" up to capacity: a hold of
                            // capacity 3 holding RED and BLUE shows "RB-".
                            StringBuilder sb = new StringBuilder();
                            for (Good g : ch.getContains()) {
                                sb.append(switch (g) {
                                    case RED -> "R";
                                    case BLUE -> "B";
                                    case GREEN -> "G";
                                    case YELLOW -> "Y";
                                });
                            }
                            while (sb.length() < ch.getCapacity()) sb.append("-");
                            label.setText(sb.toString());
                            label.setVisible(true);
                        } else if (c instanceof Cabin cabin) {
                            AlienColor alien = cabin.getCurrentAlien();
                            // An alien overrides the crew count: a brown alien shows "BA", a
                            // purple one "PA". Otherwise the crew over 2 is shown, e.g. 1 crew
                            // gives "1/2".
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
                        } else if (c instanceof MainCabin mainCabin) {
                            label.setText(String.valueOf(mainCabin.getCrewMembers()) + "/2");
                            label.setVisible(true);
                        } else {
                            label.setVisible(false);
                        }
                    }
                }
            }
        }
    }

    private List<String> otherNicknames = new ArrayList<>();
    @FXML private Button drawCardButton;
    private boolean isLeader;
    @FXML private Label notificationLabel;
    @FXML private Button drawcardButton;
    private Stage stage;


    @FXML private Button abandonButton;
    private Gui gui;
    private void updateViewShipButtons() {
        String myNick = client.getNickname();
        // Keeps the client model's player order minus the local nickname; button i later targets
        // entry i of this list.
        otherNicknames = client.getPlayers().stream()
                .map(p -> p.getNickname())
                .filter(nick -> !nick.equals(myNick))
                .toList();

        // Buttons beyond the number of opponents are hidden: with two players only the first
        // button shows.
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

    /**
     * Each handler passes the index of its button in viewShipButtons.
     */
    @FXML private void handleViewShip1() { requestOpponentShip(0); }
    @FXML private void handleViewShip2() { requestOpponentShip(1); }
    @FXML private void handleViewShip3() { requestOpponentShip(2); }

    private void requestOpponentShip(int index) {
        // Guards against a button pressed while there are fewer opponents than its index.
        if (index >= otherNicknames.size()) return;
        String opponent = otherNicknames.get(index);
        try {
            // The viewing flag is set before the request is sent; the ship is not returned here
            // but shown later through showOpponentShip.
            client.setViewingOpponentShip(true);
            server.showShip(client.getClientId(), opponent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showOpponentShip(Ship ship) {
        try {
            // Each call loads a fresh view and opens a new window, so repeated requests open
            // several windows. The controller receives the ship and the fixed argument 2.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/it/welletor/ingsw/is25am31/opponentShipView.fxml"));
            Parent root = loader.load();

            OpponentShipController controller = loader.getController();
            controller.showShip(ship, 2);

            Stage stage = new Stage();
            stage.setTitle("Opposing Ship");
            stage.setScene(new Scene(root));
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadRockets() {
        // All rocket views are cleared first, so a rocket that moved does not stay at its old
        // slot.
        for (ImageView view : rocketImages.values()) {
            view.setImage(null);
            view.setVisible(false);
        }

        List<Player> players = client.getPlayers();

        for (Player p : players) {
            int position = p.getRocket().getPosition();
            // Double modulo keeps the slot in 0 to 23 for negative positions too: -1 gives 23, 25
            // gives 1. If two rockets share a slot, the later player in the list overwrites the
            // earlier one.
            int pos = (position % 24 + 24) % 24;

            ImageView view = rocketImages.get(pos);
            if (view != null) {
                // The rocket color selects the image file name.
                String color = switch (p.getRocket().getColor()) {
                    case RED -> "rosso";
                    case BLUE -> "blu";
                    case GREEN -> "verde";
                    case YELLOW -> "giallo";
                };
                String path = "/it/welletor/ingsw/is25am31/image/rockets/razzo_" + color + ".jpeg";
                try (InputStream stream = getClass().getResourceAsStream(path)) {
                    if (stream != null) {
                        view.setImage(new Image(stream));
                        view.setVisible(true);
                    }
                } catch (Exception e) {
                    System.err.println("Errore caricando immagine razzo: " + e.getMessage());
                }
            }
        }
    }

    public void setLeader(boolean isLeader) {
        this.isLeader = isLeader;
        // The null checks let this run even when the controls are absent; non-leaders get a
        // disabled draw button.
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

    @FXML
    private void handleDrawCard() {
        try {
            server.drawCard(client.getClientId());
            // Disabled only after the server call returns without throwing, so a failed draw
            // leaves the button usable.
            drawCardButton.setDisable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showElimination(int reasonCode) {
        // Codes 1 to 4 are valid; any other throws IllegalStateException before any control is
        // changed.
        String reason = switch (reasonCode) {
            case 1 ->  "You lost because your engine power is 0";
            case 2 ->  "You lost because you don't have any crew members left";
            case 3 ->  "You lost because someone lapped you";
            case 4 ->  "You have abandoned the race";
            default -> throw new IllegalStateException("Unexpected value: " + reasonCode);
        };
        notificationLabel.setText(reason);

        // lookupAll walks the whole subtree by style class, unlike initialize, which looks only at
        // direct children.
        for (Node node : anchorPane.lookupAll(".button")) {
            if (node instanceof Button btn) {
                // Only the view-ship buttons stay enabled, so the other ships can still be seen.
                if (!viewShipButtons.contains(btn)) {
                    btn.setDisable(true);
                }
            }
        }

        // Text fields are disabled too, so after elimination only the view-ship buttons stay
        // usable.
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

    /**
     * handleAbandonRace reaches the server and client through this Gui, not through the fields set
     * by setServerAndClient, so setGui must be called before the abandon button is used.
     */
    public void setGui(Gui gui) {
        this.gui = gui;
    }

    @FXML
    private void handleAbandonRace() {
        try {
            // The label and the button change only if the server call succeeds; on failure the
            // stack trace is printed and the UI stays unchanged.
            gui.getServer().abandonRace(gui.getClient().getClientId());
            notificationLabel.setText("You left the race. Now you are a spectator.");
            abandonButton.setDisable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
