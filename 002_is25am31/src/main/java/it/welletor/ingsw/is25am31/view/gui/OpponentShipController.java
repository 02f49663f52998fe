/*
 * Draws an opponent's ship onto a fixed FXML layout. initialize indexes the pane's ImageViews and
 * Labels by fx:id and preloads tile images from the classpath, and showShip stores the ship and
 * redraws it. The redraw walks a 5 by 7 area whose cells are named "row,column", sets each
 * occupied cell's image and rotation, and writes a status label for batteries, cargo holds and
 * cabins. Images for the four main cabin ids are loaded into a separate map, and the centre cell
 * loads its main cabin image by colour.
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

import java.util.HashMap;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

/**
 * Controller per la visualizzazione della nave avversaria.
 * Gestisce due livelli distinti (ShipLevel1, ShipLevel2) tramite {@link #showShip(Ship, int)}.
 * Carica le immagini corrette per ogni tipo di tessera.
 */
public class OpponentShipController {
    // ImageView per i due livelli di navi
    @FXML private ImageView ShipLevel1;
    /**
     * Level 2 board image; it is hidden only when showShip is called with level 1.
     */
    @FXML private ImageView ShipLevel2;
    @FXML private AnchorPane anchorPane;

    // Mappe ID -> ImageView / Label
    private final Map<String, ImageView> gridImages = new HashMap<>();
    /**
     * Labels keyed by fx:id, for example "7,7", filled in initialize from the direct children of
     * anchorPane only.
     */
    private final Map<String, Label> gridLabels = new HashMap<>();
    /**
     * Tile images keyed by component id; this map never holds ids 33, 34, 52 or 61.
     */
    private final Map<Integer, Image> componentImages = new HashMap<>();
    /**
     * Images for ids 33, 34, 52 and 61, loaded separately from the other tiles.
     */
    private final Map<Integer, Image> mainCabinImages = new HashMap<>();
    private Ship ship;
    /**
     * Inizializza la vista, mappa i nodi presenti nel {@code AnchorPane},
     * e carica le immagini da classpath.
     */
    @FXML
    private void initialize() {
        // Popola le griglie con gli ImageView e Label
        for (var node : anchorPane.getChildren()) {
            // Nodes without an id are ignored, so only cells with fx:ids such as "7,7" can be
            // drawn.
            if (node instanceof ImageView img && img.getId() != null) {
                gridImages.put(img.getId(), img);
            } else if (node instanceof Label lbl && lbl.getId() != null) {
                gridLabels.put(lbl.getId(), lbl);
            }
        }

        // Carica tutte le immagini statiche
        loadComponentImages();
        loadMainCabinImages();
    }

    /**
     * Carica tutte le tessere nave ID da 1 a 156 (saltando quelle speciali).
     */
    private void loadComponentImages() {
        // Ids 1 to 156 are tried. A missing resource gives a null stream and is skipped silently,
        // and a decoding failure is only logged, so those ids simply have no image.
        for (int id = 1; id <= 156; id++) {
            if (id == 33 || id == 34 || id == 52 || id == 61) continue; // skip MainCabin
            String path = "/it/welletor/ingsw/is25am31/image/tiles/GT-new_tiles_16_for web" + id + ".jpg";
            try (var stream = getClass().getResourceAsStream(path)) {
                if (stream != null) {
                    componentImages.put(id, new Image(stream));
                }
            } catch (Exception e) {
                System.err.println("Errore immagine componente ID " + id + ": " + e.getMessage());
            }
        }
    }

    /**
     * Carica le MainCabin dei quattro colori (33, 34, 52, 61).
     */
    private void loadMainCabinImages() {
        int[] mainCabinIds = {33, 34, 52, 61};
        for (int id : mainCabinIds) {
            String path = "/it/welletor/ingsw/is25am31/image/tiles/GT-new_tiles_16_for web" + id + ".jpg";
            try (var stream = getClass().getResourceAsStream(path)) {
                if (stream != null) {
                    mainCabinImages.put(id, new Image(stream));
                }
            } catch (Exception e) {
                System.err.println("Errore caricando main cabin ID " + id + ": " + e.getMessage());
            }
        }
    }

    /**
     * Mostra la nave indicata; con livello 1 rende visibile solo ShipLevel1.
     */
    public void showShip(Ship ship, int level) {
        this.ship = ship;
        // Any other level leaves both images' visibility as the FXML or an earlier call set it.
        if (level == 1) {
           ShipLevel1.setVisible(true);
           ShipLevel2.setVisible(false);
        }
        updateShipView();
    }

    /**
     * Aggiorna dinamicamente tutte le immagini per ogni componente nella nave.
     */
    private void updateShipView() {
        // Cells run over rows 5 to 9 and columns 4 to 10, and the ship grid is indexed from zero,
        // so cell "7,7" reads ship.getComponent(2, 3). Empty positions leave their cell as it was.
        for (int y = 5; y <= 9; y++) {
            for (int x = 4; x <= 10; x++) {
                Component component = ship.getComponent(y - 5, x - 4);
                if (component == null) continue;

                String id = y + "," + x;
                ImageView iv = gridImages.get(id);
                Label lbl = gridLabels.get(id);

                // Only the centre cell gets a colour-chosen main cabin image. It is read from the
                // classpath on each redraw and shown without rotation.
                if (component instanceof MainCabin mc && id.equals("7,7")) {
                    int mainCabinImageId = switch (mc.getColor()) {
                        case RED -> 52;
                        case BLUE -> 33;
                        case GREEN -> 34;
                        case YELLOW -> 61;
                    };
                    String path = "/it/welletor/ingsw/is25am31/image/tiles/GT-new_tiles_16_for web" + mainCabinImageId + ".jpg";
                    try (var stream = getClass().getResourceAsStream(path)) {
                        if (stream != null && iv != null) {
                            Image img = new Image(stream);
                            iv.setImage(img);
                            iv.setRotate(0); // Always fixed
                            iv.setVisible(true);
                        } else {
                            System.err.println("\u26a0Errore caricamento MainCabin: " + path);
                        }
                    } catch (Exception e) {
                        System.err.println("Errore MainCabin ID " + mainCabinImageId + ": " + e.getMessage());
                    }
                }



                // Tessere normali
                if (iv != null) {
                    // componentImages lacks the main cabin ids, so a component with one of those
                    // ids keeps the image set above. Any other tile is rotated by its orientation;
                    // for example, RIGHT turns it 90 degrees clockwise.
                    Image img = componentImages.get(component.getId());
                    if (img != null) {
                        iv.setImage(img);
                        double rotation = switch (component.getOrientation()) {
                            case LEFT -> 270;
                            case RIGHT -> 90;
                            case BACK -> 180;
                            case FRONT -> 0;
                        };
                        iv.setRotate(rotation);
                        iv.setVisible(true);
                    }
                }

                // Etichette
                if (lbl != null) {
                    lbl.setVisible(true);

                    if (component instanceof BatteryComponent battery) {
                        // Batteries show charge over maximum, for example "2/3".
                        lbl.setText(battery.getCapacity() + "/" + battery.getMaxCapacity());
                    }

                    else if (component instanceof CargoHold cargoHold) {
                        // One letter per stored good, padded with dashes up to capacity: a
                        // capacity of 3 holding RED and BLUE gives "RB-".
                        StringBuilder cargoDisplay = new StringBuilder();
                        for (Good good : cargoHold.getContains()) {
                            String symbol = switch (good) {
                                case RED -> "R";
                                case BLUE -> "B";
                                case GREEN -> "G";
                                case YELLOW -> "Y";
                            };
                            cargoDisplay.append(symbol);
                        }
                        while (cargoDisplay.length() < cargoHold.getCapacity()) {
                            cargoDisplay.append("-");
                        }
                        lbl.setText(cargoDisplay.toString());
                    }

                    else if (component instanceof Cabin cabin) {
                        AlienColor currentAlien = cabin.getCurrentAlien();
                        // An alien's tag replaces the crew count. Otherwise the count is shown out
                        // of 2, and an empty cabin shows "0/2".
                        if (currentAlien == AlienColor.BROWN) {
                            lbl.setText("BA");
                        } else if (currentAlien == AlienColor.PURPLE) {
                            lbl.setText("PA");
                        } else {
                            if (cabin.getCrewMembers() > 0) {
                                lbl.setText(cabin.getCrewMembers() + "/2");
                            } else {
                                lbl.setText("0/2");
                            }
                        }
                        lbl.setVisible(true);
                    }

                    else if (component instanceof MainCabin mainCabin) {
                        int crew = mainCabin.getCrewMembers();
                        lbl.setText(String.valueOf(crew) + "/2");
                    }



                    else {
                        // Labels of all other component types are hidden.
                        lbl.setVisible(false);
                    }
                }
            }
        }
    }
}
