package it.welletor.ingsw.is25am31.view.gui;

import it.welletor.ingsw.is25am31.model.player.Player;
import it.welletor.ingsw.is25am31.network.VirtualServer;
import it.welletor.ingsw.is25am31.view.ClientModel;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.util.Duration;

/**
 * Controller for the waiting room shown after building ends. On level 2 it lets the player pick a
 * rocket position and start the remaining timers.
 */
public class WaitingRoomController {

    @FXML
    private TextField positionField;

    @FXML
    private Label availablePositionsLabel;

    @FXML
    private Label errorLabel;

    @FXML
    private Button setPositionButton;

    @FXML
    private Button timerButton;

    private Timeline timeline;
    private Timeline resumedTimeline;
    private int secondsLeft = 90;
    private VirtualServer server;
    private ClientModel client;
    private int count;

    public void setServerAndClient(VirtualServer server, ClientModel client) {
        this.server = server;
        this.client = client;

        int level = client.getLevel();
        // Position selection exists only on level 2. Other levels also hide the timer button.
        if (level == 2) {
            positionField.setVisible(true);
            setPositionButton.setVisible(true);
            availablePositionsLabel.setVisible(true);
            updateAvailablePositions();
        } else {
            positionField.setVisible(false);
            setPositionButton.setVisible(false);
            availablePositionsLabel.setVisible(false);
            timerButton.setVisible(false);
        }
    }

    /**
     * Sets the internal counter and updates the hourglass button behavior accordingly.
     * If the counter is below 3, a regular hourglass is used; otherwise, a final hourglass method is triggered.
     * If a timer is still running (seconds other than 90), its countdown is continued.
     *
     * @param count   the current phase counter.
     * @param seconds the remaining seconds for a pending timer, or 90 if no timer was active.
     */
    public void setCount(int count, int seconds) {
        this.count = count;
        // From counter 3 on, the button starts the final hourglass instead of a regular one. At
        // counter 4 no timer is left.
        if (count < 3) {
            timerButton.setText("Timer " + (count + 1));
            timerButton.setOnAction(this::startHourGlass);

        } else {
            timerButton.setText("Timer " + (count + 1));
            timerButton.setOnAction(this::startFinalHourGlass);
            if (count == 4) {
                timerButton.setDisable(true);
                timerButton.setText("N.T");
            }
        }
        if (seconds != 90) {
            timerButton.setDisable(true);
            // The count resumes one below the handed-over value, because the assembly screen
            // already showed that value. Given 45, the ticks show 44s, 43s, down to 0s, and then
            // the button is re-enabled, unless no timer is left at counter 4.
            AtomicInteger sec = new AtomicInteger(seconds - 1);
            resumedTimeline = new Timeline(new KeyFrame(Duration.seconds(1), e -> {
                int s = sec.getAndDecrement();
                timerButton.setText(s + "s");
                if (s <= 0) {
                    timerButton.setDisable(count == 4);
                    timerButton.setText(count == 4 ? "N.T" : "Timer " + (count + 1));
                    resumedTimeline.stop();
                }
            }));
            resumedTimeline.setCycleCount(Timeline.INDEFINITE);
            resumedTimeline.play();
        }
    }

    /**
     * Starts the final hourglass timer via the server.
     * Used as the timer button action once the counter reaches 3.
     *
     * @param event the triggered action event.
     */
    private void startFinalHourGlass(ActionEvent event) {
        try {
            server.startFinalHourGlass(client.getClientId());
        } catch (Exception e) {
            errorLabel.setText(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Starts an hourglass timer via the server.
     *
     * @param actionEvent the triggered action event.
     */
    private void startHourGlass(ActionEvent actionEvent) {
        try {
            server.startHourGlass(client.getClientId());
        } catch (Exception e) {
            errorLabel.setText(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Initializes the countdown timeline for a timer-based phase.
     * Updates the timer button text every second. If the timer ends, the state changes
     * from the current counter value.
     *
     * @param counter the current counter argument.
     */
    private void initializeTimeline(int counter) {
        timeline = new Timeline(new KeyFrame(Duration.seconds(1), e -> {
            secondsLeft--;
            timerButton.setText(secondsLeft + "s");
            if (secondsLeft <= 0) {
                // After the timer for counter 4 expires, the button is disabled for good and shows
                // "N.T".
                if (counter == 4) {
                    timerButton.setDisable(true);
                    timerButton.setText("N.T");
                    secondsLeft = 90;
                    timeline.stop();
                } else {
                    timerButton.setDisable(false);
                    timerButton.setText("Timer " + (counter + 1));
                    secondsLeft = 90;
                    // After the timer for counter 3 expires, the next click must start the final
                    // hourglass. For example, the button reads "Timer 4" and calls
                    // startFinalHourGlass.
                    if (counter == 3) {
                        timerButton.setOnAction(this::startFinalHourGlass);
                    }
                    timeline.stop();
                }
            }
        }));
        timeline.setCycleCount(Timeline.INDEFINITE);
    }

    /**
     * Updates the state of the timer and starts the countdown.
     *
     * @param counter the current counter argument.
     * @param seconds the remaining seconds (currently unused).
     */
    public void updateTimer(int counter, int seconds) {
        count = counter;
        timerButton.setDisable(true);
        initializeTimeline(counter);
        timeline.play();
    }

    /**
     * Updates the label showing the available rocket positions.
     * Only positions not already taken by a player are shown.
     */
    private void updateAvailablePositions() {
        List<Player> players = client.getPlayers();
        StringBuilder sb = new StringBuilder("Available rockets positions: ");
        // Valid positions run from 1 to the player count. With 4 players and positions 1 and 3
        // taken, the label lists "2 4".
        for (int i = 1; i <= players.size(); i++) {
            int finalI = i;
            boolean occupied = players.stream().anyMatch(p -> p.getRocket().getPosition() == finalI);
            if (!occupied) {
                sb.append(i).append(" ");
            }
        }
        availablePositionsLabel.setText(sb.toString());
    }

    public Label getErrorLabel() {
        return errorLabel;
    }

    /**
     * Enables the text field and button for setting the rocket position.
     * Allows user interaction and focuses the input field immediately.
     */
    public void unlockPositionField() {
        // Wrapped in runLater, so it may be called from a thread other than the FX thread.
        Platform.runLater(() -> {
            positionField.setDisable(false);
            setPositionButton.setDisable(false);
            positionField.requestFocus();
        });
    }

    @FXML
    private void handleSetPosition() {
        String input = positionField.getText();
        errorLabel.setText("");
        try {
            int position = Integer.parseInt(input);
            int max = client.getPlayers().size();

            // Range and occupancy are checked locally first. The server may still reject the
            // request, and its error is then reported through GuiRenderer.
            if (position < 1 || position > max) {
                errorLabel.setText("Position out of range (1 - " + max + ")");
                return;
            }
            boolean occupied = client.getPlayers().stream()
                    .anyMatch(p -> p.getRocket().getPosition() == position);
            if (occupied) {
                errorLabel.setText("Position already occupied");
                return;
            }

            try {
                server.placeRocket(client.getClientId(), position);
            } catch (Exception e) {
                GuiRenderer.getInstance().reportException(e);
                return;
            }

            errorLabel.setText("✅ Position assigned");


            // The field and button are locked only after the server accepted the position.
            positionField.setDisable(true);
            setPositionButton.setDisable(true);
            updateAvailablePositions();

        } catch (NumberFormatException e) {
            errorLabel.setText("Enter a number");
        } catch (RuntimeException e) {
            errorLabel.setText(" " + e.getMessage());
        }
    }
}
