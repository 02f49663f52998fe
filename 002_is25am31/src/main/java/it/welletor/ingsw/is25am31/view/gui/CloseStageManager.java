/*
 * Keeps one shared registry of stages, created on the first request, and wires each registered
 * stage so that closing it shuts down the whole application.
 */
package it.welletor.ingsw.is25am31.view.gui;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.stage.Stage;

public class CloseStageManager {

    private static CloseStageManager closeStageManager;
    private List<Stage> allStages  = new ArrayList<>();

    private CloseStageManager() {
    }

    public static CloseStageManager getCloseStageManager() {
        if (closeStageManager == null) {
            closeStageManager = new CloseStageManager();
        }
        return closeStageManager;
    }

    public void addStage(Stage stage) {
        allStages.add(stage);
        stage.setOnCloseRequest(event -> exitApplication());
    }

    public void exitApplication() {
        System.out.println("Disconnecting in progress");
        Platform.exit();
        System.exit(0);
    }

    public void closeAllStages() {
        for (Stage stage : allStages) {
            if (stage.isShowing()) {
                // Closing is deferred to the JavaFX thread, while the list is emptied at once,
                // before those deferred closes run.
                Platform.runLater(stage::close);
            }
        }
        allStages.clear();
    }
}
