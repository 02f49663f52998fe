package it.welletor.ingsw.gc14;

import it.welletor.ingsw.gc14.Controller.ClientController;
import it.welletor.ingsw.gc14.View.GUI.GUI;

import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * JavaFX client. It is not an Application itself, so JavaFX can stay on the class path. The GUI
 * gets its controller before start, as GUI requires.
 */
public class ClientLauncherGUI {

    static void main(String[] args) {
        Platform.startup(() -> {
            GUI view = new GUI();
            ClientController controller = new ClientController(view);
            view.setController(controller);
            try {
                view.start(new Stage());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
