/*
 * Drives the JavaFX client window: start builds the login, totem, main and leaderboard scenes once
 * from FXML, hands each FXML controller the client controller, and wraps every root in a StackPane
 * so overlays can be stacked on top. render and showError post their work to the FX thread, pick a
 * scene by game stage or error type, and switch through fadeToScene, which fades to black and back
 * over 500 ms each way and queues the latest request made mid-fade. The stage fills the primary
 * screen's visual bounds and is held in fullscreen until Escape is pressed. setController has to
 * happen before start, since start passes the current controller on.
 */
package it.welletor.ingsw.gc14.View.GUI;

import it.welletor.ingsw.gc14.Controller.ClientController;
import it.welletor.ingsw.gc14.ErrorType;
import it.welletor.ingsw.gc14.Model.GamePackage.GameStages;
import it.welletor.ingsw.gc14.Model.MiniModel;
import it.welletor.ingsw.gc14.View.IView;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class GUI extends Application implements IView {

    private Stage           primaryStage;
    /**
     * Volatile so a model set from another thread is seen by the FX-thread lambdas that null-check
     * it.
     */
    private volatile MiniModel miniModel;

    // ------------------------------------------------------------------
    // Login scene
    // ------------------------------------------------------------------
    private FXMLLoader          loaderLogin;
    private Scene               loginScene;
    private LoginFXMLController controllerLogin;

    // ------------------------------------------------------------------
    // Totem scene
    // ------------------------------------------------------------------
    private FXMLLoader          loaderTotem;
    private Scene               totemScene;
    private TotemFXMLController controllerTotem;

    // ------------------------------------------------------------------
    // Main scene
    // ------------------------------------------------------------------
    private FXMLLoader         loaderMain;
    private Scene              mainScene;
    private MainFXMLController controllerMain;

    // ------------------------------------------------------------------
    // Leaderboard scene
    // ------------------------------------------------------------------
    private FXMLLoader               loaderLeaderboard;
    private Scene                    leaderboardScene;
    private LeaderboardFXMLController controllerLeaderboard;

    private ClientController          controller;

    /**
     * Cleared by Escape and set by F11; while true, the fullscreen listener puts the stage
     * straight back into fullscreen.
     */
    private boolean autoReenterFullscreen = true;
    /**
     * True from the start of a fade-out until its fade-in finishes; scene requests made meanwhile
     * go to pendingScene.
     */
    private boolean isFading = false;
    /** The last scene asked for during a fade, shown once that fade ends. */
    private Scene pendingScene;


    @Override
    public void start(Stage stage) throws Exception {

        primaryStage = stage;

        // --- Setup Login Scene ---
        loaderLogin   = new FXMLLoader(getClass().getResource("/GUIScene/login.fxml"));
        // Each scene and FXML controller is created once and reused, so switching scenes keeps
        // controller state.
        loginScene          = new Scene(loaderLogin.load());
        controllerLogin = loaderLogin.getController();
        controllerLogin.setController(controller);

        // --- Setup Totem Scene ---
        loaderTotem = new FXMLLoader(getClass().getResource("/GUIScene/totem.fxml"));
        totemScene        = new Scene(loaderTotem.load());
        controllerTotem = loaderTotem.getController();
        controllerTotem.setController(controller);

        // --- Setup Main Scene ---
        loaderMain   = new FXMLLoader(getClass().getResource("/GUIScene/main.fxml"));
        mainScene          = new Scene(loaderMain.load());
        controllerMain = loaderMain.getController();
        controllerMain.setController(controller);

        // --- Setup Leaderboard Scene ---
        loaderLeaderboard  = new FXMLLoader(getClass().getResource("/GUIScene/standing.fxml"));
        leaderboardScene         = new Scene(loaderLeaderboard.load());
        controllerLeaderboard    = loaderLeaderboard.getController();
        // The leaderboard gets a callback that re-enables the login button, clears its error and
        // fades back to login.
        controllerLeaderboard.setController(controller, () -> {
            controllerLogin.updateLoginButton(true);
            controllerLogin.showError("");
            fadeToScene(loginScene);
        });

        // Wrapping has to precede the particle overlay and any fade, because both cast the root to
        // StackPane.
        wrapScene(loginScene);
        wrapScene(totemScene);
        wrapScene(mainScene);
        wrapScene(leaderboardScene);

        // --- Particle system sopra la root della mainScene ---
        FireParticleSystem fireParticles = new FireParticleSystem(mainScene);
        ((StackPane) mainScene.getRoot()).getChildren().add(fireParticles.getPane());
        fireParticles.start();

        // Apertura sempre dalla Login
        primaryStage.setScene(loginScene);

        // -- Calcolo automatico delle dimensioni dello schermo --
        Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
        primaryStage.setWidth(visualBounds.getWidth());
        primaryStage.setHeight(visualBounds.getHeight());
        primaryStage.setX(visualBounds.getMinX());
        primaryStage.setY(visualBounds.getMinY());

        primaryStage.setResizable(false);

        // -- Fullscreen config --
        primaryStage.setFullScreenExitHint("");
        // NO_MATCH disables the built-in exit key; Escape is handled by the key filter below
        // instead.
        primaryStage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);

        primaryStage.fullScreenProperty().addListener((obs, was, isNow) -> {
            // Leaving fullscreen by any route other than Escape is undone; runLater defers
            // re-entry out of the property change.
            if (!isNow && autoReenterFullscreen)
                Platform.runLater(() -> primaryStage.setFullScreen(true));
        });

        // A filter on the stage sees keys before scene nodes do, and consuming them keeps those
        // nodes from acting on Escape or F11.
        primaryStage.addEventFilter(KeyEvent.KEY_PRESSED, e -> {
            if (e.getCode() == KeyCode.ESCAPE) {
                autoReenterFullscreen = false;
                primaryStage.setFullScreen(false);
                e.consume();
            } else if (e.getCode() == KeyCode.F11) {
                autoReenterFullscreen = true;
                primaryStage.setFullScreen(true);
                e.consume();
            }
        });

        primaryStage.setTitle("Mesos");
        primaryStage.setOnCloseRequest(e -> {
            // Closing the window stops both the JavaFX runtime and the JVM, ending any other
            // threads.
            Platform.exit();
            System.exit(0);
        });
        primaryStage.show();
        // Deferred so fullscreen is requested after the stage is shown.
        Platform.runLater(() -> primaryStage.setFullScreen(true));
    }


    @Override
    public void setModel(MiniModel miniModel) {
        this.miniModel = miniModel;
    }

    public void setController(ClientController controller) {
        this.controller = controller;
    }

    @Override
    public void render() {
        Platform.runLater(() -> {
            // The model field only acts as a guard here; the stage is read through the
            // controller's MiniModel.
            if (miniModel == null) return;

            // TOTEM_CHOICE goes to the totem scene, ENDED to the leaderboard, and any other stage
            // to main; the scene's controller renders before the fade so the scene is filled when
            // it appears.
            if (this.controller.getMiniModel().currentState.getGameStage() == GameStages.TOTEM_CHOICE) {
                controllerTotem.render();
                fadeToScene(totemScene);

            } else if (this.controller.getMiniModel().currentState.getGameStage() == GameStages.ENDED) {
                controllerLeaderboard.render();
                fadeToScene(leaderboardScene);

            } else {
                controllerMain.render();
                fadeToScene(mainScene);
            }
        });
    }

    private void wrapScene(Scene scene) {
        Parent root = scene.getRoot();
        // The original root becomes the only child of a new StackPane, and overlays are later
        // added above it.
        scene.setRoot(new StackPane(root));
    }

    private void fadeToScene(Scene newScene) {
        Scene currentScene = primaryStage.getScene();
        // A call made during a fade is kept, the last one only, and played when the fade ends.
        if (isFading) {
            pendingScene = newScene;
            return;
        }
        // Checked after the fading flag, so a queued request for the scene that just faded in is
        // dropped here when replayed.
        if (currentScene == newScene) return;

        isFading = true;
        // This cast relies on wrapScene having run on every scene.
        StackPane currentRoot = (StackPane) currentScene.getRoot();

        javafx.scene.shape.Rectangle overlay = new javafx.scene.shape.Rectangle();
        overlay.setFill(javafx.scene.paint.Color.BLACK);
        overlay.setOpacity(0);

        // Binding keeps the black overlay covering the whole root even if it resizes mid-fade.
        overlay.widthProperty().bind(currentRoot.widthProperty());
        overlay.heightProperty().bind(currentRoot.heightProperty());

        currentRoot.getChildren().add(overlay);

        javafx.animation.FadeTransition fadeOut = new javafx.animation.FadeTransition(
                javafx.util.Duration.millis(500), overlay);
        fadeOut.setFromValue(0);
        fadeOut.setToValue(1);

        fadeOut.setOnFinished(e -> {
            // The overlay is removed from the old root so that scene is clear when shown again
            // later.
            currentRoot.getChildren().remove(overlay);
            StackPane newRoot = (StackPane) newScene.getRoot();
            javafx.scene.shape.Rectangle newOverlay = new javafx.scene.shape.Rectangle();
            newOverlay.setFill(javafx.scene.paint.Color.BLACK);
            newOverlay.setOpacity(1);

            newOverlay.widthProperty().bind(newRoot.widthProperty());
            newOverlay.heightProperty().bind(newRoot.heightProperty());

            // The new scene gets an opaque overlay before setScene, so it first appears fully
            // black and then fades in.
            newRoot.getChildren().add(newOverlay);
            primaryStage.setScene(newScene);
            javafx.animation.FadeTransition fadeIn = new javafx.animation.FadeTransition(
                    javafx.util.Duration.millis(500), newOverlay);
            fadeIn.setFromValue(1);
            fadeIn.setToValue(0);

            fadeIn.setOnFinished(ev -> {
                newRoot.getChildren().remove(newOverlay);
                // The flag is cleared before replaying the pending request, so that call starts a
                // fade instead of being queued again.
                isFading = false;
                if (pendingScene != null) {
                    Scene next = pendingScene;
                    pendingScene = null;
                    fadeToScene(next);
                }
            });

            fadeIn.play();
        });
        fadeOut.play();
    }

    @Override
    public void showError(ErrorType errorType, String message) {
        Platform.runLater(() -> {
            // A server crash returns to login from any state, even without a model, re-enabling
            // the login button; other errors only flag the main controller and re-render it
            // without changing scene.
            if (errorType == ErrorType.SERVER_CRASHED) {
                controllerLogin.updateLoginButton(true);
                controllerLogin.showError(errorType);
                fadeToScene(loginScene);
                return;
            }
            if (miniModel == null) return;
            controllerMain.setError(true);
            controllerMain.render();
        });
    }
}
