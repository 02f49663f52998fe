package it.welletor.ingsw.is25am31.view.gui;

import it.welletor.ingsw.is25am31.model.cards.Card;
import it.welletor.ingsw.is25am31.model.components.Component;
import it.welletor.ingsw.is25am31.model.components.MainCabin;
import it.welletor.ingsw.is25am31.model.components.Side;
import it.welletor.ingsw.is25am31.model.player.Ship;
import it.welletor.ingsw.is25am31.network.VirtualServer;
import it.welletor.ingsw.is25am31.view.ClientModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.util.Duration;

/**
 * Controller for the assembly screen. Each draw action returns a pending tile to the server before
 * drawing a new one, so the client holds at most one tile at a time.
 */
public class Stage2Controller {

    public Button use2Button;
    public Button use1Button;
    @FXML
    public Button refresh;

    /**
     * This method sets the selectedTileController.
     */
    public void setSelectedTileController(SelectedTileController selectedTileController) {
        this.selectedTileController = selectedTileController;
    }

    /**
     * Must be called after FXML injection. The view-ship buttons read the client's player list, so
     * server and client are stored before that list is built.
     */
    public void setServerAndClient(VirtualServer server, ClientModel clientModel) {
        this.server = server;
        client = clientModel;
        viewShipButtons = List.of(viewShipButton1, viewShipButton2, viewShipButton3);
        updateViewShipButtons();
    }

    @FXML
    private Button drawCompButton;

    @FXML
    public Button endBuildButton;

    /**
     * Gets the server instance associated with this controller.
     *
     * @return the server instance.
     */
    public VirtualServer getServer() {
        return server;
    }

    /**
     * Gets the client instance associated with this controller.
     *
     * @return the client instance.
     */
    public ClientModel getClient() {
        return client;
    }

    /**
     * Sets the level of the ship for this controller.
     *
     * @param level the ship level to set.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Displays the level 2 ship view by toggling visibility of ImageViews.
     */
    public void showLevel2Ship() {
        if (ship1ImageView != null && ship2ImageView != null) {
            ship1ImageView.setVisible(false);
            ship2ImageView.setVisible(true);
        }
    }

    /**
     * Updates the ship view based on the currently set level.
     *
     * If the ship level is set to 2, level 2 ship view and drawing mechanisms (timer,deck)
     * become visible: otherwise, they are hidden.
     */
    public void updateShipView() {
        if (ship1ImageView != null && ship2ImageView != null) {
            boolean isLevel2 = (level == 2);
            ship1ImageView.setVisible(!isLevel2);
            ship2ImageView.setVisible(isLevel2);
            timer.setVisible(isLevel2);
            deck1.setVisible(isLevel2);
            deck2.setVisible(isLevel2);
            deck3.setVisible(isLevel2);
        } else {
            System.err.println("ship ImageView non inizializzate");
        }
    }

    @FXML
    private ImageView ship1ImageView;
    @FXML
    private ImageView ship2ImageView;
    private int level;
    @FXML
    private AnchorPane anchorPane;
    private VirtualServer server;
    private ClientModel client;
    private SelectedTileController selectedTileController;
    private Ship ship;
    private GuiRenderer guiRenderer;
    private final Map<String, ImageView> gridImages = new HashMap<>();
    private final Map<Integer, Image> componentImages = new HashMap<>();

    @FXML
    private ListView<ImageView> faceUpListView;

    @FXML
    private javafx.scene.control.Button deck1;

    @FXML
    private javafx.scene.control.Button deck2;

    @FXML
    private javafx.scene.control.Button deck3;

    /**
     * Initializes the controller after the FXML elements are loaded.
     *
     * This method sets up:
     * - Click handler for selecting components from the face-up list view (draws component from server.)
     * - Registration of image views for grid interaction
     * - Loading of all component images
     *
     */
    @FXML
    private void initialize() {

        // Only direct children of anchorPane with a non-null id are registered. Their ids act as
        // grid keys, so they must use the "x,y" form that placeComponentImage builds.
        for (Node node : anchorPane.getChildren()) {
            if (node instanceof ImageView imageView) {
                String id = imageView.getId();
                if (id != null) {
                    gridImages.put(id, imageView);

                }
            }
        }
        loadComponentImages();

        // The clicked item's userData is the component id set in updateFaceUpComponentList.
        faceUpListView.setOnMouseClicked(event -> {
            ImageView selectedImage = faceUpListView.getSelectionModel().getSelectedItem();
            if (selectedImage != null) {
                Integer id = (Integer) selectedImage.getUserData();
                try {
                    // Any pending tile goes back to the server first, so the face-up draw never
                    // leaves two tiles in hand.
                    if (selectedTileController != null && selectedTileController.hasPendingComponent()) {
                        Component old = selectedTileController.getPendingComponent();
                        server.putDownComponent(old, client.getClientId());
                        selectedTileController.clearPendingComponent();
                    }
                    server.drawFaceUpComponent(id, client.getClientId());
                } catch (Exception e) {
                    selectedTileController.getComponentLabel().setText("Another player draw that component");
                }

            }
        });

    }

    /**
     * Sets the player's ship and displays its main cabin image.
     *
     * @param ship the player's ship to display.
     * @throws IOException if an I/O error occurs while loading the main cabin image.
     */
    public void setShip(Ship ship) throws IOException {
        this.ship = ship;
        showMainCabin();
    }

    /**
     * Displays the main cabin image at the center of the ship grid based on the cabin's color.
     * Loads the corresponding image from resources and sets it to the grid position "7,7".
     *
     * @throws IOException if an I/O error occurs while loading the image.
     */
    private void showMainCabin() throws IOException {
        if (ship == null) return;

        // The model cell (2,3) is drawn in the view cell keyed "7,7".
        Component comp = ship.getComponent(2, 3);
        if (comp instanceof MainCabin cabin) {
            // With no color, or with no matching resource or ImageView, the cabin is simply not
            // drawn.
            if(cabin.getColor()==null) return;
            int id = 0;
            switch (cabin.getColor()) {
                case RED -> id = 52;
                case BLUE -> id = 33;
                case GREEN -> id = 34;
                case YELLOW -> id = 61;
            }
            String path = "/it/welletor/ingsw/is25am31/image/tiles/GT-new_tiles_16_for web" + id + ".jpg";
            try (InputStream stream = getClass().getResourceAsStream(path)) {
                if (stream != null) {
                    Image img = new Image(stream);
                    ImageView iv = gridImages.get("7,7");
                    if (iv != null) {
                        iv.setImage(img);
                        iv.setVisible(true);
                    }
                }
            }
        }
    }

    /**
     * Loads all image components into memory using their IDs.
     * Images are stored in a map and used when placing them on the ship grid.
     */
    private void loadComponentImages() {
        // Ids run from 1 to 156 inclusive. The four main cabin ids are skipped here because
        // showMainCabin loads them by cabin color.
        for (int id = 1; id <= 156; id++) {
            if (id == 33 || id == 34 || id == 52 || id == 61) continue;
            String path = "/it/welletor/ingsw/is25am31/image/tiles/GT-new_tiles_16_for web" + id + ".jpg";
            // Each id has its own try, so one missing or broken image is logged and the rest still
            // load. Components whose image is absent are later reported by placeComponentImage
            // instead of drawn.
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
     * Registers a grid ImageView under a specific key (e.g., "7,7") for later access.
     *
     * @param key       the grid coordinate string (e.g., "7,7").
     * @param imageView the ImageView corresponding to the cell.
     */
    public void registerGridImageView(String key, ImageView imageView) {
        gridImages.put(key, imageView);
    }

    /**
     * Places a component image at the specified grid coordinates.
     *
     * @param x         the x-coordinate of the grid.
     * @param y         the y-coordinate of the grid.
     * @param component the component to draw.
     */
    public void placeComponentImage(int x, int y, Component component) {
        // Keys are built x first, then y, with a comma and no spaces. Registered ImageView ids
        // must match this form.
        String key = x + "," + y;
        ImageView view = gridImages.get(key);
        if (view != null && componentImages.containsKey(component.getId())) {
            view.setImage(componentImages.get(component.getId()));
            // The rotation stays on the ImageView until clearComponentImage resets it or another
            // image is placed there.
            rotateImageViewByOrientation(view, component.getOrientation());
        } else {
            System.err.println("Impossibile posizionare componente in posizione: " + key);
        }
    }

    /**
     * Sets the reference to GUI renderer
     *
     * @param guiRenderer a GuiRenderer instance to manage GUI updates and messages.
     */
    public void setGuiRenderer(GuiRenderer guiRenderer) {
        this.guiRenderer = guiRenderer;
    }


    /**
     * Handles the event when the button to draw a face-down component is clicked.
     */
    @FXML
    private void handleDrawComponent(ActionEvent actionEvent) {
        if (server != null && client != null) {
            try {
                // Same order as the face-up draw: the pending tile is put down before the
                // face-down draw.
                if (selectedTileController != null && selectedTileController.hasPendingComponent()) {
                    Component old = selectedTileController.getPendingComponent();
                    server.putDownComponent(old, client.getClientId());
                    selectedTileController.clearPendingComponent();
                }
                server.drawFaceDownComponent(client.getClientId());
                // The rotate button and preview are reset only after the draw request succeeded.
                // On an exception they keep their previous state.
                if (selectedTileController != null) {
                    selectedTileController.enableRotateButton();
                    selectedTileController.resetImage();
                }

            } catch (Exception e) {
                guiRenderer.reportException(e);
            }
        } else {
            System.err.println("Server o client non inizializzati");
        }
    }

    /**
     * count and secondsLeft are passed to the waiting room when building ends. A secondsLeft of 90
     * there means no countdown is running.
     */
    private int count;
    private int secondsLeft = 90;
    private Timeline timeline;
    @FXML
    private Button timer;

    @FXML
    private void handleEndBuild(ActionEvent event) {
        // Returns early once a waiting room controller is registered on the Gui, which the end of
        // this method does. This covers both a later click and the forced fire() from the last
        // timer.
        if(gui.getWaitingRoomController()!=null) return;
        // The assemble phase is ended on the server first. If that fails, the method returns
        // before any window is closed, so the player stays on this screen.
        try{
            server.endAssemblePhase(client.getClientId());
        } catch (Exception e) {
            System.err.println("Errore durante endAssemblePhase: " + e.getMessage());
            e.printStackTrace();
            return;
        }
        Stage stage2 = (Stage) ((javafx.scene.Node) event.getSource()).getScene().getWindow();
        stage2.close();
        // The selected-tile window is closed as well, so no assembly control remains open once the
        // player is waiting.
        if (SelectedTileController.getStage() != null) {
            SelectedTileController.getStage().close();
        }

        try{
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/it/welletor/ingsw/is25am31/waitingRoom.fxml"));
            Parent root = loader.load();

            WaitingRoomController controller = loader.getController();
            controller.setServerAndClient(server, client);
            // The countdown state is handed over so the waiting room can continue a running timer.
            // For example, with 45 seconds left it shows 44s on its first tick.
            controller.setCount(count,secondsLeft);
            // Errors and GUI updates are redirected to the waiting room before its stage is shown.
            GuiRenderer.getInstance().setErrorLabel(controller.getErrorLabel());
            GuiRenderer.getInstance().setGuiController(controller);
            Platform.runLater(()->{
                gui.setWaitingRoomController(controller);
            });


            Stage waitingStage = new Stage();
            CloseStageManager.getCloseStageManager().addStage(waitingStage);
            waitingStage.setTitle("Waiting Room");
            waitingStage.setScene(new Scene(root));
            waitingStage.show();
            gui.setWaitingRoomStage(waitingStage);

        } catch (IOException e) {
            System.err.println("Errore caricamento waitingRoom.fxml: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Enables the button used to draw components.
     */
    public void enableDrawButton() {
        if (drawCompButton != null) {
            drawCompButton.setDisable(false);
        }
    }

    /**
     * Rotates the given ImageView according to the specified orientation.
     *
     * @param imageView   ImageView to rotate.
     * @param orientation Side orientation used to determine rotation angle.
     */
    private void rotateImageViewByOrientation(ImageView imageView, Side orientation) {
        // JavaFX rotation is clockwise in degrees, so RIGHT turns the tile a quarter turn
        // clockwise and LEFT three quarters.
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

    /**
     * Clears image and rotation of the ImageView at the specified grid coordinates.
     *
     * @param x the grid X coordinate.
     * @param y the grid Y coordinate.
     */
    public void clearComponentImage(int x, int y) {
        String key = x + "," + y;
        ImageView view = gridImages.get(key);
        if (view != null) {
            view.setImage(null);
            // Rotation is reset together with the image, so the next tile placed in this cell does
            // not inherit the old angle.
            view.setRotate(0);
        } else {
            System.err.println("Nessuna ImageView trovata in posizione: " + key);
        }
    }

    /**
     * Updates the list of face-up components displayed in the UI.
     *
     * This method clears the current list and repopulates it with new component images
     * based on the provided components to all player in lobby.
     *
     * @param components the list of components to display.
     */
    public void updateFaceUpComponentList(List<Component> components) {
        if (faceUpListView == null) {
            System.err.println("faceUpListView è null!");
            return;
        }

        // The list is rebuilt from scratch on every update. Components whose image resource is
        // missing are skipped, so the list can be shorter than the given list.
        faceUpListView.getItems().clear();

        for (Component c : components) {
            int id = c.getId();
            String path = "/it/welletor/ingsw/is25am31/image/tiles/GT-new_tiles_16_for web" + id + ".jpg";

            try (InputStream stream = getClass().getResourceAsStream(path)) {
                if (stream == null) {
                    System.err.println("Immagine non trovata: " + path);
                    continue;
                }

                Image image = new Image(stream);
                ImageView imageView = new ImageView(image);
                imageView.setFitHeight(50);
                imageView.setFitWidth(50);
                // The click handler in initialize reads this id back to draw the component.
                imageView.setUserData(id);

                faceUpListView.getItems().add(imageView);

            } catch (Exception e) {
                System.err.println("Errore immagine ID " + id + ": " + e.getMessage());
            }
        }
    }

    @FXML
    private Button viewShipButton1;

    @FXML
    private Button viewShipButton2;

    @FXML
    private Button viewShipButton3;

    private List<Button> viewShipButtons;
    private List<String> otherNicknames;

    /**
     * Initializes the timeline used for the countdown timer.
     * Handles the logic of disabling/enabling the timer button based on the current level/state.
     *
     * @param counter an integer indicating the timer state/counter level.
     */
    private void initializeTimeline(int counter) {
        // Ticks once per second and runs until stopped at zero. Starting from 90, the first tick
        // shows "89s" and the 90th tick ends the countdown.
        timeline = new Timeline(new KeyFrame(Duration.seconds(1), e -> {
            secondsLeft--;
            timer.setText(secondsLeft + "s");
            if (secondsLeft <= 0) {
                // After the timers for counter 3 and 4 expire, no further timer can be started
                // here, and the button shows "N.T".
                if (counter == 3 || counter == 4) {
                    timer.setDisable(true);
                    timer.setText("N.T");
                    secondsLeft = 90;
                    if (counter == 4) {
                        // When the timer for counter 4 expires, building ends automatically
                        // through the end-build button handler.
                        endBuildButton.fire();
                    }
                    timeline.stop();
                } else {
                    timer.setDisable(false);
                    // Otherwise the button is offered for the next timer. For example, counter 1
                    // becomes "Timer 2".
                    timer.setText("Timer " + (counter + 1));
                    secondsLeft = 90;
                    timeline.stop();
                }
            }
        }));
        timeline.setCycleCount(Timeline.INDEFINITE);
    }

    /**
     * Updates the timer state based on the given counter value and starts the countdown.
     *
     * @param counter the current counter argument.
     * @param seconds the remaining seconds (currently unused).
     */
    public void updateTimer(int counter, int seconds) {
        count = counter;
        // The button stays disabled while the countdown runs. It is re-enabled only by the
        // non-final branch at zero.
        timer.setDisable(true);
        initializeTimeline(counter);
        timeline.play();
    }

    /**
     * Initiates the hourglass countdown logic by calling the server.
     *
     * @throws Exception if server communication fails or startHourGlass throws an error.
     */
    public void startHourGlass() throws Exception {
        server.startHourGlass(client.getClientId());
    }

    @FXML
    private void handleUse1() {
        drawReservedComponent(0);
    }

    @FXML
    private void handleUse2() {
        drawReservedComponent(1);
    }

    /**
     * Draws a reserved component from the server at the specified index.
     *
     * @param index the index of the reserved component to draw.
     */
    private void drawReservedComponent(int index) {
        if (server != null && client != null) {
            try {
                if (selectedTileController != null && selectedTileController.hasPendingComponent()) {
                    Component old = selectedTileController.getPendingComponent();
                    server.putDownComponent(old, client.getClientId());
                    selectedTileController.clearPendingComponent();
                }
                server.drawFromReserved(index, client.getClientId());

            } catch (Exception e) {
                selectedTileController.getComponentLabel().setText(e.getMessage());
                e.printStackTrace();
            }
        } else {
            System.err.println("Client o server non inizializzati");
        }
    }

    private Gui gui;

    /**
     * Sets the Gui instance for this controller.
     *
     * @param gui the Gui object managing the stage navigation and scene handling.
     */
    public void setGui(Gui gui) {
        this.gui = gui;
    }

    /**
     * Updates the visibility and text of the buttons
     * based on the opponent players' nicknames (to reach their ship view).
     */
    private void updateViewShipButtons() {
        String myNick = client.getNickname();

        // Recupera tutti i nickname degli altri giocatori
        otherNicknames = client.getPlayers().stream()
                .map(p -> p.getNickname())
                .filter(nick -> !nick.equals(myNick))
                .toList();

        // Buttons map by index to the other players in list order. With fewer than three
        // opponents, the extra buttons are hidden.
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
    private void handleViewShip1() {
        requestOpponentShip(0);
    }

    @FXML
    private void handleViewShip2() {
        requestOpponentShip(1);
    }

    @FXML
    private void handleViewShip3() {
        requestOpponentShip(2);
    }

    /**
     * Requests the ship of an opponent player from the server.
     *
     * @param index the index in the list of other players.
     */
    private void requestOpponentShip(int index) {
        // Guards against a click on a button that has no opponent behind it.
        if (index >= otherNicknames.size()) return;

        String opponent = otherNicknames.get(index);
        try {
            // The viewing flag is set before the request, so it is already in place when the
            // server answers.
            client.setViewingOpponentShip(true);
            server.showShip(client.getClientId(), opponent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the list of face-up components by requesting it from the server.
     *
     * @param actionEvent the ActionEvent triggered by the refresh button.
     */
    public void refreshListComponent(ActionEvent actionEvent) {
        try {
            server.getFaceUpComponentList(client.getClientId());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Displays the opponent's ship in a new window.
     *
     * @param ship  the opponent's Ship object.
     */
    public void showOpponentShip(Ship ship) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/it/welletor/ingsw/is25am31/opponentShipView.fxml"));
            Parent root = loader.load();
            OpponentShipController controller = loader.getController();
            // The level is passed on so the opponent's ship is shown with the same board layout.
            controller.showShip(ship, level);
            Stage stage = new Stage();
            stage.setTitle("Opposing Ship");
            stage.setScene(new Scene(root));
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void subDeck(List<Card> subDeck) {
        try {
            // Every building control is disabled while the sub deck window is open.
            drawCompButton.setDisable(true);
            use1Button.setDisable(true);
            use2Button.setDisable(true);
            faceUpListView.setDisable(true);
            deck1.setDisable(true);
            deck2.setDisable(true);
            deck3.setDisable(true);
            endBuildButton.setDisable(true);
            selectedTileController.setDisableAll();
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/it/welletor/ingsw/is25am31/cardViewAssemble.fxml"));
            Parent root = loader.load();

            CardViewAssemble cardViewAssemble = loader.getController();
            cardViewAssemble.showSubDeck(subDeck);

            Stage stage = new Stage();
            stage.setTitle("Sub Deck");
            stage.setScene(new Scene(root));
            stage.show();
            // Controls come back only when the user closes the window. A programmatic
            // stage.close() does not fire this handler.
            stage.setOnCloseRequest( event ->{
                drawCompButton.setDisable(false);
                use1Button.setDisable(false);
                use2Button.setDisable(false);
                faceUpListView.setDisable(false);
                deck1.setDisable(false);
                deck2.setDisable(false);
                deck3.setDisable(false);
                endBuildButton.setDisable(false);
                selectedTileController.activateAll();
            });
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void deck1Button(ActionEvent actionEvent) throws IOException {
        try {
            // Sub deck indexes are zero-based: deck1 is 0, deck2 is 1, deck3 is 2.
            Gui.server().getSubDeck(client.getClientId(),0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void deck2Button(ActionEvent actionEvent) throws IOException {
        try {
            Gui.server().getSubDeck(client.getClientId(),1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void deck3Button(ActionEvent actionEvent) throws IOException {
        try {
            Gui.server().getSubDeck(client.getClientId(),2);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    public void finishComponentError(String s) {
        selectedTileController.finishComponentError(s);
        // The draw button stays disabled after this error until enableDrawButton is called.
        drawCompButton.setDisable(true);
    }
}
