/*
 * Shows a player's ship on a fixed grid of image views and labels and lets the player place crew
 * members or aliens by typed coordinates. FXML initialization indexes the pane's children by id;
 * showShip then stores the ship, loads tile images and draws each occupied cell with its image,
 * rotation and a status label. Placements go straight to the server with grid coordinates shifted
 * into ship coordinates, and a successful one redraws from the stored ship. Finishing disables
 * every input and tells the server this client has ended crew placement.
 */
package it.welletor.ingsw.is25am31.view.gui;

import it.welletor.ingsw.is25am31.model.components.AlienColor;
import it.welletor.ingsw.is25am31.model.components.BatteryComponent;
import it.welletor.ingsw.is25am31.model.components.Cabin;
import it.welletor.ingsw.is25am31.model.components.CargoHold;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.components.Good;
import it.welletor.ingsw.is25am31.model.components.MainCabin;
import it.welletor.ingsw.is25am31.model.player.Ship;
import it.welletor.ingsw.is25am31.network.VirtualServer;
import it.welletor.ingsw.is25am31.view.ClientModel;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class CrewSelectionController {
    private Gui gui;
    private VirtualServer server;
    private ClientModel client;
    public void setGui(Gui gui) {
        this.gui = gui;
    }

    public void setServerAndClient(VirtualServer server, ClientModel client) {
        this.server = server;
        this.client = client;
    }

    /**
     * Grid nodes are keyed by their id, which the drawing code expects in the form "x,y" using
     * screen coordinates, e.g. "7,7"; both maps are filled once in initialize.
     */
    private final Map<String, Label> gridLabels = new HashMap<>();
    private final Map<String, ImageView> gridImages = new HashMap<>();
    /**
     * Selects the board background: 1 and 2 each show their own image and any other value hides
     * both; it is read on every redraw, so it should be set before showShip.
     */
    private int level;

    @FXML
    private AnchorPane anchorPane;
    @FXML
    private ImageView ShipLevel1;
    @FXML
    private ImageView ShipLevel2;
    private Ship ship;

    @FXML
    private void initialize() {
        // Only nodes with a non-null id are indexed, and only direct children of the pane are
        // scanned, so nodes nested in other containers are not reached.
        for (Node node : anchorPane.getChildren()) {
            if (node instanceof ImageView) {
                ImageView iv = (ImageView) node;
                if (iv.getId() != null) {
                    gridImages.put(iv.getId(), iv);
                }
            }
        }

        for (Node node : anchorPane.getChildren()) {
            if (node instanceof Label) {
                Label label = (Label) node;
                if (label.getId() != null) {
                    gridLabels.put(label.getId(), label);
                }
            }
        }
    }

    /**
     * Tile images are reloaded on every call before the grid is redrawn, so the map is filled by
     * the time updateShipView reads it.
     */
    public void showShip(Ship ship) {
        this.ship = ship;
        loadComponentImages();
        updateShipView();
    }

    public void setLevel(int level){
        this.level = level;
    }


    private void updateShipView() {
        boolean isLevel1 = (level == 1);

        ShipLevel1.setVisible(isLevel1);
        ShipLevel2.setVisible(level == 2);

        // Screen columns 5..9 and rows 4..10 map to ship cells by subtracting 5 and 4, e.g. cell
        // "7,7" reads ship component (2, 3); empty cells are left untouched.
        for (int x = 5; x <= 9; x++) {
            for (int y = 4; y <= 10; y++) {
                Component c = ship.getComponent(x - 5, y - 4);
                if (c == null) continue;

                String id = x + "," + y;
                ImageView imageView = gridImages.get(id);
                Label label = gridLabels.get(id);

                // Se è la cabina principale, caricala come componente vera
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
                            System.err.println("Immagine MainCabin non trovata: " + path);
                        }
                    } catch (Exception e) {
                        System.err.println("Errore MainCabin ID " + mainCabinImageId + ": " + e.getMessage());
                    }
                }

                // Componente visivo generico
                if (imageView != null) {
                    // Rotation follows orientation: FRONT 0, RIGHT 90, BACK 180, LEFT 270 degrees;
                    // a missing image is reported unless the component id is 0.
                    Image img = componentImages.get(c.getId());
                    if (img != null) {
                        imageView.setImage(img);
                        imageView.setRotate(switch (c.getOrientation()) {
                            case RIGHT -> 90;
                            case LEFT -> 270;
                            case BACK -> 180;
                            case FRONT -> 0;
                        });
                        imageView.setVisible(true);
                    } else if(c.getId() != 0) {
                        System.err.println("Nessuna immagine per componente ID " + c.getId());
                    }

                }

                // Etichetta testuale
                if (label != null) {
                    label.setVisible(true); // assicurati che sia visibile

                    // Batteries show current over maximum charge, e.g. 2/3.
                    if (c instanceof BatteryComponent b) {
                        label.setText(b.getCapacity() + "/" + b.getMaxCapacity());
                    } else if (c instanceof CargoHold cargoHold) {
                        // Each good adds its color initial and the rest is padded with dashes up
                        // to capacity, e.g. capacity 3 holding one red and one blue good reads
                        // "RB-".
                        StringBuilder contains = new StringBuilder();

                        for (Good good : cargoHold.getContains()) {
                            contains.append(switch (good) {
                                case RED -> "R";
                                case BLUE -> "B";
                                case GREEN -> "G";
                                case YELLOW -> "Y";
                            });
                        }

                        while (contains.length() < cargoHold.getCapacity()) {
                            contains.append("-");
                        }

                        label.setText(contains.toString());
                    } else if (c instanceof Cabin cabin) {
                        // An alien takes precedence over the human count: brown shows BA, purple
                        // PA, otherwise the crew count out of 2, e.g. 1/2.
                        AlienColor alien = cabin.getCurrentAlien();
                        if (alien == AlienColor.BROWN) {
                            label.setText("BA");
                        } else if (alien == AlienColor.PURPLE) {
                            label.setText("PA");
                        } else if (cabin.getCrewMembers() > 0) {
                            label.setText(cabin.getCrewMembers() + "/2");
                        } else {
                            label.setText("0/2");
                        }
                        label.setVisible(true); // <-- importante!
                    } else if (c instanceof MainCabin mainCabin) {
                        int members = mainCabin.getCrewMembers();
                        label.setText(members + "/2");
                    } else {
                        label.setVisible(false);
                    }
                }
            }
        }
    }






        /**
         * Tile images keyed by image number in 1..156, filled by loadComponentImages and read by
         * updateShipView.
         */
        private Map<Integer, Image> componentImages = new HashMap<>();
    @FXML
    private TextField xField;
    @FXML
    private TextField yField;
    private GuiRenderer guiRenderer;
    @FXML
    private Label messageLabel;
    @FXML
    private Button finishButton;
    @FXML
    private Button addCrewButton;
    @FXML
    private Button addBrownButton;
    @FXML
    private Button addPurpleButton;
    private Stage crewStage;

    private void loadComponentImages() {
        // Missing or unreadable images are reported and skipped, leaving no map entry for that
        // number.
        for (int id = 1; id <= 156; id++) {
            if (id == 33 || id == 34 || id == 52 || id == 61) continue;
            String path = "/it/welletor/ingsw/is25am31/image/tiles/GT-new_tiles_16_for web" + id + ".jpg";
            try (InputStream stream = getClass().getResourceAsStream(path)) {
                if (stream != null) {
                    Image image = new Image(stream);
                    componentImages.put(id, image);
                } else {
                    System.err.println("Immagine non trovata per ID " + id + ": " + path);
                }
            } catch (Exception e) {
                System.err.println("Errore caricando immagine ID " + id + ": " + e.getMessage());
            }
        }
    }

    /**
     * Surrounding whitespace is ignored; empty or non-numeric text throws NumberFormatException,
     * which placeCrew turns into an invalid-coordinate message.
     */
    private int parseCoord(TextField field) throws NumberFormatException {
        return Integer.parseInt(field.getText().trim());
    }

    public Label getMessageLabel() {
        return messageLabel;
    }

    public void setGuiRenderer(GuiRenderer guiRenderer) {
        this.guiRenderer = guiRenderer;
    }
    private void placeCrew(AlienColor type) {
        int x = 0;
        int y = 0;
        // The failure flag is reset first, so a flag found set afterwards refers to this placement
        // only.
        GuiRenderer.getInstance().setLastCrewPlacementFailed(false);

        try {
            x = parseCoord(xField);
            y = parseCoord(yField);

            // The typed screen coordinates get the same offsets as the grid, e.g. an entry of 7,7
            // is sent as (2, 3).
            server.placeCrewMember(client.getClientId(), x - 5, y - 4, type);
        } catch (NumberFormatException e) {
            showMessage("Coordinate non valide", true);
            return;
        } catch (Exception e) {
            GuiRenderer.getInstance().reportException(e);
            return;
        }

        if (GuiRenderer.getInstance().hasCrewPlacementFailed()) {
            return; // l'errore è già stato mostrato tramite reportException()
        }

        showMessage("Posizionato a (" + x + ", " + y + "), tipo: " + type, false);
        updateShipView();
    }




    /**
     * The three placement buttons differ only in the alien color they pass, NONE for the plain
     * crew button.
     */
    @FXML
    private void handleAddCrew() {
        placeCrew(AlienColor.NONE);
    }

    @FXML
    private void handleAddBrownAlien() {
        placeCrew(AlienColor.BROWN);
    }

    @FXML
    private void handleAddPurpleAlien() {
        placeCrew(AlienColor.PURPLE);
    }

    private void showMessage(String message, boolean isError) {
        messageLabel.setText(message);
        messageLabel.setStyle(isError ? "-fx-text-fill: red;" : "-fx-text-fill: green;");
    }

    @FXML
    private void handleFinish() {
        // Inputs are disabled before the server call and stay disabled if it throws; only the
        // message label reports the error.
        disableAllInputs();
        showMessage("In attesa degli altri giocatori...", false);
        try {
            server.endCrewPlacingPhase(client.getClientId());
        } catch (Exception e) {
            showMessage("Errore: " + e.getMessage(), true);
            e.printStackTrace();
        }
    }

    private void disableAllInputs() {
        xField.setDisable(true);
        yField.setDisable(true);
        finishButton.setDisable(true);
        addCrewButton.setDisable(true);
        addBrownButton.setDisable(true);
        addPurpleButton.setDisable(true);
    }

    public void setStage(Stage stage) {
        crewStage = stage;
    }

    public Stage getStage() {
        return crewStage;
    }
}
