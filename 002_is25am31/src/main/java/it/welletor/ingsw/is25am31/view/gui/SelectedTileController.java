/*
 * Shows the component tile the player holds and lets them rotate it, place it on the ship by typed
 * coordinates, put it in one of two reserve cells, or take back the last placed tile. Tile images
 * are loaded into a map by id on initialize, and showComponentImage fills the view from that map.
 * Placing and removing call the server first, then apply the same change to the client's local
 * ship and to the Stage2Controller view, so setGui must be called before any button is used. Typed
 * and reserve coordinates are board coordinates; subtracting 5 from x and 4 from y gives model
 * coordinates.
 */
package it.welletor.ingsw.is25am31.view.gui;

import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.components.Side;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

public class SelectedTileController {
    @FXML
    private ImageView componentImageView;
    @FXML
    private TextField xField;
    @FXML
    private TextField yField;

    /**
     * Keyed by component id; an id whose resource was not found is absent, so a lookup for it
     * returns null.
     */
    private final Map<Integer, Image> componentImages = new HashMap<>();
    public Button okButton;
    public Button rotateButton;
    private Component currentComponent;
    private boolean confirmed = false;
    private int rotation = 0;
    private Gui gui;
    private Stage2Controller stage2Controller;
    @FXML
    private Button removeButton;
    /**
     * lastX and lastY hold the model coordinates of the most recent placement, and removeComponent
     * reads them.
     */
    private Component lastConfirmedComponent;
    private int lastX, lastY;

    @FXML
    private Button reserve1Button;
    @FXML
    private Button reserve2Button;
    @FXML
    private Label reserveMessage;

    /**
     * Static, so it is shared by every instance of this controller.
     */
    private static Stage stage;

    /** Chiamato automaticamente da JavaFX */
    @FXML
    public void initialize() {
        loadComponentImages();
    }

    /** Carica le immagini dei componenti (1–156, escludendo 33,34,52,61) */
    private void loadComponentImages() {
        // Ids 1 to 156 are tried, except the four listed. A missing resource or a read error is
        // logged and that id is left out, so one bad image never stops the loop.
        for (int id = 1; id <= 156; id++) {
            if (id == 33 || id == 34 || id == 52 || id == 61) continue;
            String path = "/it/welletor/ingsw/is25am31/image/tiles/GT-new_tiles_16_for web" + id + ".jpg";

            // try-with-resources closes the stream once the Image has read it.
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

    /** Mostra la figura di un componente a partire dal suo ID numerico */
    public void showComponentImage(int id, Component component) {
        Image image = componentImages.get(id);
        // currentComponent is set even when no image exists, so the buttons still act on the new
        // component while the view keeps its old picture.
        currentComponent = component;
        if (image != null) {
            componentImageView.setImage(image);
        } else {
            System.err.println("Nessuna immagine per componente ID " + id);
        }
        // Abilita il pulsante per ruotare l'immagine
        rotateButton.setDisable(false);
        removeButton.setDisable(false);
    }

    public Component getCurrentComponent() {
        return currentComponent;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void clearComponent() {
        currentComponent = null;
        confirmed = false;
        componentImageView.setImage(null);
    }

    public Label getComponentLabel() {
        return reserveMessage;
    }

    public void setGui(Gui gui) {
        this.gui = gui;
    }

    public void setStage2Controller(Stage2Controller controller2) {
        this.stage2Controller = controller2;
    }

    /**
     * Sets only the view's clockwise rotation in degrees; the component's own orientation is not
     * changed here.
     */
    private void rotateImageViewByOrientation(ImageView imageView, Side orientation) {
        switch (orientation) {
            case FRONT:
                imageView.setRotate(0);
                break;
            case RIGHT:
                imageView.setRotate(90);
                break;
            case BACK:
                imageView.setRotate(180);
                break;
            case LEFT:
                imageView.setRotate(270);
                break;
        }
    }

    @FXML
    private void rotateImage() {
        currentComponent.modifyOrientation(Side.RIGHT);
        // The view is redrawn from the orientation the component reports after the change, not by
        // adding 90 degrees, so the view follows the model.
        rotateImageViewByOrientation(componentImageView, currentComponent.getOrientation());
        reserveMessage.setText("");
    }

    public void enableRotateButton() {
        // runLater lets this be called from a thread other than the JavaFX application thread.
        Platform.runLater(() -> rotateButton.setDisable(false));
    }

    @FXML
    private void confirmComponent() {
        if (currentComponent == null) {
            reserveMessage.setText("No selected component");
            return;
        }

        try {
            // Non-numeric text throws NumberFormatException, which the catch below reports as
            // "Invalid position".
            int x = Integer.parseInt(xField.getText());
            int y = Integer.parseInt(yField.getText());
            // The previous position is read before setX and setY overwrite it; it shows whether
            // the tile came from a reserve cell.
            int cordX = currentComponent.getX();
            int cordY = currentComponent.getY();

            // The server call comes first, so if it throws, the local ship and the view stay
            // unchanged. Example: typed (7, 6) becomes model (2, 2).
            gui.getServer().attachComponent(currentComponent, x - 5, y - 4, gui.getClient().getClientId());
            gui.getClient().getMyShip().addComponent(x - 5, y - 4, currentComponent);
            currentComponent.setX(x - 5);
            currentComponent.setY(y - 4);

            if (stage2Controller != null) {
                stage2Controller.placeComponentImage(x, y, currentComponent);
            }

            // Model (0, 5) and (0, 6) are the reserve cells; moving a tile out of one clears board
            // cell (5, 9) or (5, 10) in Stage 2.
            if (stage2Controller != null && cordX == 0 && (cordY == 5 || cordY == 6)) {
                stage2Controller.clearComponentImage(cordX + 5, cordY + 4);
            }

            lastConfirmedComponent = currentComponent;
            lastX = x - 5;
            lastY = y - 4;

            confirmed = true;
            xField.clear();
            yField.clear();

            removeButton.setDisable(false);
            clearComponent();

            // Resets the view's rotation so the next tile starts at 0 degrees.
            componentImageView.setRotate(0);
            reserveMessage.setText("");

            // The client's current component must be null for removeComponent to act.
            gui.getClient().setCurrentComponent(null);
            rotateButton.setDisable(true);

        } catch (Exception e) {
            reserveMessage.setText("Invalid position");
        }
    }

    @FXML
    private void removeComponent() {
        // Bounds are in model coordinates: x from 0 to 4, y from 0 to 6.
        if (lastX < 0 || lastX >= 5 || lastY < 0 || lastY >= 7) {
            reserveMessage.setText("Invalid component position.");
            return;
        }
        try {
            UUID clientId = gui.getClient().getClientId();
            // Removal is allowed only while no drawn component is held, because the removed tile
            // becomes the held one.
            if (gui.getClient().getCurrentComponent() == null) {
                Component removed = gui.getClient().getMyShip().getComponent(lastX, lastY);

                if (removed == null) {
                    reserveMessage.setText("There is no component to remove in this position.");
                    return;
                }

                // If the server call throws, nothing local has changed yet, and the catch shows
                // its message.
                gui.getServer().removeComponent(clientId, lastX, lastY);
                gui.getClient().setCurrentComponent(removed);
                gui.getClient().getMyShip().removeComponent(lastX, lastY);

                int id = removed.getId();
                showComponentImage(id, removed);
                // The tile is shown again with the orientation it had when it was placed.
                rotateImageViewByOrientation(componentImageView, removed.getOrientation());

                if (stage2Controller != null) {
                    stage2Controller.clearComponentImage(lastX + 5, lastY + 4);
                    stage2Controller.getServer().getFaceUpComponentList(clientId);
                }

                lastConfirmedComponent = null;
                // Disabled after a removal; confirmComponent enables it again after the next
                // placement.
                removeButton.setDisable(true);
                reserveMessage.setText("Component removed successfully.");

            } else {
                reserveMessage.setText("You already have a drawn component.");
            }
        } catch (Exception e) {
            reserveMessage.setText("You can only remove the last placed component.");
            e.printStackTrace();
        }
    }

    @FXML
    private void handleReserve1() {
        // Board (5, 9) becomes model (0, 5), the first reserve cell.
        reserveComponentTo(5, 9);
    }

    @FXML
    private void handleReserve2() {
        // Board (5, 10) becomes model (0, 6), the second reserve cell.
        reserveComponentTo(5, 10);
    }

    /**
     * Takes board coordinates. As in the terminal client, the component is attached on the server
     * to its reserve cell, model (0, 5) or (0, 6), and then drawn in the Stage 2 view.
     */
    private void reserveComponentTo(int x, int y) {
        if (currentComponent == null) {
            System.err.println("Nessuna componente da riservare.");
            return;
        }

        try {
            gui.getServer().attachComponent(currentComponent, x - 5, y - 4, gui.getClient().getClientId());
            gui.getClient().getMyShip().addComponent(x - 5, y - 4, currentComponent);
            gui.getClient().setCurrentComponent(null);

            // Posiziona nella riserva sulla Stage 2
            if (stage2Controller != null) {
                // currentComponent is still set here and is cleared only after this call, so this
                // order must be kept.
                stage2Controller.placeComponentImage(x, y, currentComponent); // Coordinate riserva
            }

            // Reset per prossima componente
            componentImageView.setImage(null);
            currentComponent = null;
            rotateButton.setDisable(true);

            System.out.println("Componente riservata in " + x + "," + y);
        } catch (Exception e) {
            reserveMessage.setText("Invalid position");
            e.printStackTrace();
        }
    }

    public boolean hasPendingComponent() {
        // Pending means a component is shown and the confirmed flag is not set.
        return this.currentComponent != null && !this.confirmed;
    }
    public Component getPendingComponent() {
        return this.currentComponent;
    }

    public void clearPendingComponent() {
        componentImageView.setImage(null);
        currentComponent = null;
        rotateButton.setDisable(true);
    }

    public static void setStage(Stage stage1) {
        stage = stage1;
    }

    public static Stage getStage() {
        return stage;
    }

    /**
     * Disables the remove, confirm and rotate buttons together; activateAll enables the same
     * three.
     */
    public void setDisableAll(){
        this.removeButton.setDisable(true);
        this.okButton.setDisable(true);
        this.rotateButton.setDisable(true);
    }

    public void activateAll(){
        this.removeButton.setDisable(false);
        this.okButton.setDisable(false);
        this.rotateButton.setDisable(false);
    }

    public void resetImage(){
        componentImageView.setRotate(0);
    }

    /**
     * Shows the given error in the same label used for placement messages.
     */
    public void finishComponentError(String error){
        this.reserveMessage.setText(error);
    }
}
